// Stand-in for the utility library's boolean config property.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

public class BooleanProp extends Property<Boolean> {
    public BooleanProp(PropertyScope scope, String key, boolean def) { super(scope, key, def); }

    @Override protected Boolean parse(Object raw) {
        if (raw instanceof Boolean b) return b;
        String s = String.valueOf(raw).trim();
        return s.equalsIgnoreCase("true") ? Boolean.TRUE : s.equalsIgnoreCase("false") ? Boolean.FALSE : null;
    }
}

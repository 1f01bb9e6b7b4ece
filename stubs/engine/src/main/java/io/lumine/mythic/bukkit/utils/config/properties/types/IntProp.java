// Stand-in for the utility library's integer config property.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

public class IntProp extends Property<Integer> {
    public IntProp(PropertyScope scope, String key, int def) { super(scope, key, def); }

    @Override protected Integer parse(Object raw) {
        return raw instanceof Number n ? n.intValue() : Integer.valueOf(String.valueOf(raw).trim());
    }
}

// Stand-in for the utility library's text config property.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

public class StringProp extends Property<String> {
    public StringProp(PropertyScope scope, String key) { this(scope, key, null); }
    public StringProp(PropertyScope scope, String key, String def) { super(scope, key, def); }

    @Override protected String parse(Object raw) {
        return raw instanceof java.util.Map || raw instanceof java.util.List ? null : String.valueOf(raw);
    }
}

// Stand-in for the utility library's display-text config property: a string, or a list of lines joined by newlines.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

import java.util.List;
import java.util.stream.Collectors;

public class LangProp extends Property<String> {
    public LangProp(PropertyScope scope, String key) { this(scope, key, null); }
    public LangProp(PropertyScope scope, String key, String def) { super(scope, key, def); }

    @Override protected String parse(Object raw) {
        if (raw instanceof List<?> l) return l.stream().map(String::valueOf).collect(Collectors.joining("\n"));
        return raw instanceof java.util.Map ? null : String.valueOf(raw);
    }
}

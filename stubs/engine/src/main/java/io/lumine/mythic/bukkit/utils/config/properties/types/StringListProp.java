// Stand-in for the utility library's string-list config property (a single scalar reads as a one-entry list).
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

import java.util.ArrayList;
import java.util.List;

public class StringListProp extends Property<List<String>> {
    public StringListProp(PropertyScope scope, String key) { this(scope, key, List.of()); }
    public StringListProp(PropertyScope scope, String key, List<String> def) { super(scope, key, def); }

    @Override protected List<String> parse(Object raw) {
        List<String> out = new ArrayList<>();
        if (raw instanceof List<?> l) { for (Object o : l) if (o != null) out.add(String.valueOf(o)); }
        else if (!(raw instanceof java.util.Map)) out.add(String.valueOf(raw));
        else return null;
        return out;
    }
}

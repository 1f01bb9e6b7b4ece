// Stand-in for the utility library's node-list config property: the child keys of a section, in file order.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NodeListProp extends Property<Set<String>> {
    public NodeListProp(PropertyScope scope, String key) { super(scope, key, Set.of()); }

    @Override protected Set<String> parse(Object raw) {
        if (!(raw instanceof Map<?, ?> m)) return null;
        Set<String> out = new LinkedHashSet<>();
        for (Object k : m.keySet()) out.add(String.valueOf(k));
        return out;
    }
}

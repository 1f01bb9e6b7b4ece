// Stand-in for the utility library's int-to-int map config property (a section like "1: 100").
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

import java.util.Map;
import java.util.TreeMap;

public class Int2IntMapProp extends Property<Map<Integer, Integer>> {
    public Int2IntMapProp(PropertyScope scope, String key) { super(scope, key, Map.of()); }

    @Override protected Map<Integer, Integer> parse(Object raw) {
        if (!(raw instanceof Map<?, ?> m)) return null;
        Map<Integer, Integer> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            try {
                Object v = e.getValue();
                out.put(Integer.valueOf(String.valueOf(e.getKey()).trim()), v instanceof Number n ? n.intValue() : Integer.valueOf(String.valueOf(v).trim()));
            } catch (NumberFormatException ignored) { }
        }
        return out;
    }
}

// Stand-in for the utility library's map-list config property: a list whose entries are maps.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapListProp extends Property<List<Map<?, ?>>> {
    public MapListProp(PropertyScope scope, String key) { super(scope, key, List.of()); }

    @Override protected List<Map<?, ?>> parse(Object raw) {
        if (!(raw instanceof List<?> l)) return null;
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }
}

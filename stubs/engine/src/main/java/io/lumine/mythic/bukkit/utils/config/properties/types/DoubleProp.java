// Stand-in for the utility library's decimal config property.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

public class DoubleProp extends Property<Double> {
    public DoubleProp(PropertyScope scope, String key, double def) { super(scope, key, def); }

    @Override protected Double parse(Object raw) {
        return raw instanceof Number n ? n.doubleValue() : Double.valueOf(String.valueOf(raw).trim());
    }
}

// Stand-in for the utility library's enum config property (names match ignoring case, '-' and ' ' read as '_').
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

import java.util.Locale;

public class EnumProp<E extends Enum<E>> extends Property<E> {
    private final Class<E> type;

    public EnumProp(PropertyScope scope, Class<E> type, String key) { this(scope, type, key, null); }
    public EnumProp(PropertyScope scope, Class<E> type, String key, E def) { super(scope, key, def); this.type = type; }

    @Override protected E parse(Object raw) {
        return Enum.valueOf(type, String.valueOf(raw).trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_'));
    }
}

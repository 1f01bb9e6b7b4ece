// Stand-in for the game server's metadata value: a value owned by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    Plugin getOwningPlugin();
    default String asString() { return String.valueOf(value()); }
    /**
     * Non-numeric text throws NumberFormatException here; Bukkit's MetadataValueAdapter gives 0.
     */
    default int asInt() { return value() instanceof Number n ? n.intValue() : Integer.parseInt(asString()); }
    default double asDouble() { return value() instanceof Number n ? n.doubleValue() : Double.parseDouble(asString()); }
    default boolean asBoolean() { return value() instanceof Boolean b ? b : Boolean.parseBoolean(asString()); }
    default void invalidate() {}
}

// Stand-in for the game server's namespaced key ("namespace:key").
package org.bukkit;

import org.bukkit.plugin.Plugin;
import java.util.Locale;

public record NamespacedKey(String getNamespace, String getKey) implements net.kyori.adventure.key.Key {
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT)); }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    /**
     * Accepts any text and never returns null; the server's fromString returns null for text that
     * is not a valid key.
     */
    public static NamespacedKey fromString(String s) {
        int i = s.indexOf(':');
        return i < 0 ? minecraft(s.toLowerCase(Locale.ROOT)) : new NamespacedKey(s.substring(0, i), s.substring(i + 1));
    }
    @Override public String namespace() { return getNamespace; }
    @Override public String value() { return getKey; }
    @Override public String asString() { return getNamespace + ":" + getKey; }
    @Override public String toString() { return asString(); }
}

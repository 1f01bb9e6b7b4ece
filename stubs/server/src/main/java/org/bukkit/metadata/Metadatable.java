// Stand-in for the game server's metadata holder: values per key, one per owning plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public interface Metadatable {
    void setMetadata(String key, MetadataValue value);
    List<MetadataValue> getMetadata(String key);
    boolean hasMetadata(String key);
    void removeMetadata(String key, Plugin owningPlugin);

    /** The in-memory implementation blocks and entities extend. */
    class Holder implements Metadatable {
        private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
        /**
         * A null owning plug-in is accepted and counts as one owner here; Bukkit's metadata store
         * rejects it.
         */
        @Override public void setMetadata(String key, MetadataValue value) {
            List<MetadataValue> l = metadata.computeIfAbsent(key, k -> new ArrayList<>());
            synchronized (l) { l.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin()); l.add(value); }
        }
        @Override public List<MetadataValue> getMetadata(String key) {
            List<MetadataValue> l = metadata.get(key);
            if (l == null) return List.of();
            synchronized (l) { return List.copyOf(l); }
        }
        @Override public boolean hasMetadata(String key) { return !getMetadata(key).isEmpty(); }
        @Override public void removeMetadata(String key, Plugin owningPlugin) {
            List<MetadataValue> l = metadata.get(key);
            if (l != null) synchronized (l) { l.removeIf(v -> v.getOwningPlugin() == owningPlugin); }
        }
    }
}

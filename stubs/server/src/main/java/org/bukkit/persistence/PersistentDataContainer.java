// Stand-in for the game server's persistent data container: primitives by namespaced key, in memory.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;
import java.util.*;

public class PersistentDataContainer implements PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    /**
     * A null value is stored here, so has(key) turns true while get gives null; Bukkit's container
     * rejects a null value.
     */
    public synchronized <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, type.toPrimitive(value, this)); }
    public synchronized <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getPrimitiveType().isInstance(values.get(key)); }
    public synchronized boolean has(NamespacedKey key) { return values.containsKey(key); }
    public synchronized <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object o = values.get(key);
        if (o == null) return null;
        if (!type.getPrimitiveType().isInstance(o)) throw new IllegalArgumentException("The value at " + key + " is not a " + type.getPrimitiveType().getSimpleName());
        return type.fromPrimitive(type.getPrimitiveType().cast(o), this);
    }
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C def) { C c = has(key, type) ? get(key, type) : null; return c == null ? def : c; }
    public synchronized void remove(NamespacedKey key) { values.remove(key); }
    public synchronized Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    public synchronized boolean isEmpty() { return values.isEmpty(); }
    public synchronized void copyTo(PersistentDataContainer other, boolean replace) {
        values.forEach((k, v) -> { if (replace || !other.values.containsKey(k)) other.values.put(k, v); });
    }
    @Override public PersistentDataContainer newPersistentDataContainer() { return new PersistentDataContainer(); }
    @Override public synchronized boolean equals(Object o) { return o instanceof PersistentDataContainer p && deepEq(values, p.values); }
    private static boolean deepEq(Map<NamespacedKey, Object> a, Map<NamespacedKey, Object> b) {
        if (!a.keySet().equals(b.keySet())) return false;
        for (var e : a.entrySet()) if (!Objects.deepEquals(e.getValue(), b.get(e.getKey()))) return false;
        return true;
    }
    @Override public synchronized int hashCode() { return values.keySet().hashCode(); }
}

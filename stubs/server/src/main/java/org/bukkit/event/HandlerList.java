// Stand-in for the game server's handler list: listeners of one event class, kept sorted by priority.
package org.bukkit.event;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, HandlerList> BY_CLASS = new ConcurrentHashMap<>();
    private volatile RegisteredListener[] handlers = new RegisteredListener[0];
    private final List<RegisteredListener> list = new ArrayList<>();

    public HandlerList() { ALL.add(this); }

    /** The list of an event class that declares no handler list of its own. */
    public static HandlerList of(Class<?> eventClass) { return BY_CLASS.computeIfAbsent(eventClass, c -> new HandlerList()); }

    /**
     * No duplicate check here; Bukkit throws IllegalStateException when the same registered
     * listener is added a second time.
     */
    public synchronized void register(RegisteredListener l) {
        list.add(l);
        list.sort(Comparator.comparingInt(r -> r.getPriority().getSlot()));
        handlers = list.toArray(new RegisteredListener[0]);
    }
    public synchronized void unregister(RegisteredListener l) { list.remove(l); handlers = list.toArray(new RegisteredListener[0]); }
    public synchronized void unregister(Listener l) { list.removeIf(r -> r.getListener() == l); handlers = list.toArray(new RegisteredListener[0]); }
    public synchronized void unregister(Plugin p) { list.removeIf(r -> r.getPlugin() == p); handlers = list.toArray(new RegisteredListener[0]); }
    public RegisteredListener[] getRegisteredListeners() { return handlers; }

    public static void unregisterAll() { for (HandlerList h : ALL) synchronized (h) { h.list.clear(); h.handlers = new RegisteredListener[0]; } }
    public static void unregisterAll(Listener l) { for (HandlerList h : ALL) h.unregister(l); }
    public static void unregisterAll(Plugin p) { for (HandlerList h : ALL) h.unregister(p); }
}

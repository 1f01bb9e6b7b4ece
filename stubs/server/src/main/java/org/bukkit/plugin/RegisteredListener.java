// Stand-in for the game server's registered listener: one executor with its priority and ignoreCancelled flag.
package org.bukkit.plugin;

import org.bukkit.event.*;

public class RegisteredListener {
    private final Listener listener; private final EventPriority priority; private final Plugin plugin;
    private final EventExecutor executor; private final boolean ignoreCancelled; private final Class<? extends Event> eventClass;

    public RegisteredListener(Listener listener, EventExecutor executor, EventPriority priority, Plugin plugin, boolean ignoreCancelled, Class<? extends Event> eventClass) {
        this.listener = listener; this.executor = executor; this.priority = priority; this.plugin = plugin;
        this.ignoreCancelled = ignoreCancelled; this.eventClass = eventClass;
    }
    public Listener getListener() { return listener; }
    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }
    public boolean isIgnoringCancelled() { return ignoreCancelled; }

    public void callEvent(Event event) throws EventException {
        // Events not of the registered class are dropped here; Bukkit leaves that check to the
        // executor.
        if (!eventClass.isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        executor.execute(listener, event);
    }
}

// Stand-in for the utility library's event helper: functional subscriptions over the server's plug-in manager,
// and event calls.
package io.lumine.mythic.bukkit.utils;

import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class Events {
    private Events() {}

    public static <T extends Event> Builder<T> subscribe(Class<T> type) { return subscribe(type, EventPriority.NORMAL); }

    public static <T extends Event> Builder<T> subscribe(Class<T> type, EventPriority priority) { return new Builder<>(type, priority); }

    /** Fires the event through the server's plug-in manager. */
    public static void call(Event event) { Bukkit.getPluginManager().callEvent(event); }

    public static final class Builder<T extends Event> {
        private final Class<T> type;
        private final EventPriority priority;
        private final List<Predicate<? super T>> filters = new ArrayList<>();

        private Builder(Class<T> type, EventPriority priority) { this.type = type; this.priority = priority; }

        /** Only events passing every filter reach the handler. */
        public Builder<T> filter(Predicate<? super T> predicate) { filters.add(predicate); return this; }

        /** Registers the handler now, for the plug-in that is calling. */
        public SingleSubscription<T> handler(Consumer<? super T> handler) {
            return new Handler<>(type, priority, List.copyOf(filters), handler, LoaderUtils.getPlugin());
        }
    }

    private static final class Handler<T extends Event> implements SingleSubscription<T>, Listener {
        private final Class<T> type;
        private volatile boolean active = true;

        Handler(Class<T> type, EventPriority priority, List<Predicate<? super T>> filters, Consumer<? super T> handler, LuminePlugin plugin) {
            this.type = type;
            Bukkit.getPluginManager().registerEvent(type, this, priority, (listener, event) -> {
                // Events of any subclass of the type also reach the handler here, whereas the
                // library's subscriptions take only the exact event class unless
                // handleSubclasses() was called on the builder.
                if (!active || !type.isInstance(event)) return;
                T e = type.cast(event);
                for (Predicate<? super T> f : filters) if (!f.test(e)) return;
                handler.accept(e);
            }, plugin, false);
        }

        @Override public Class<T> getEventClass() { return type; }
        @Override public boolean isClosed() { return !active; }

        @Override public boolean unregister() {
            if (!active) return false;
            active = false;
            HandlerList.unregisterAll(this);
            return true;
        }
    }
}

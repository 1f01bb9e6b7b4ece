// Stand-in for the utility library's event subscription: one handler on one event type until it is closed.
package io.lumine.mythic.bukkit.utils.events;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import org.bukkit.event.Event;

public interface SingleSubscription<T extends Event> extends Terminable {
    Class<T> getEventClass();

    /** Stops the handler; false if it was already stopped. */
    boolean unregister();

    @Override default void close() { unregister(); }
}

// Stand-in for the utility library's repeating task handle.
package io.lumine.mythic.bukkit.utils.tasks;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;

public interface Task extends Terminable {
    /** How many times the task has run so far. */
    int getTimesRan();

    /** Stops the task; false if it was already stopped. */
    boolean stop();

    @Override default void close() { stop(); }
}

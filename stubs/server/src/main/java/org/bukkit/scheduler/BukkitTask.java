// Stand-in for the game server's scheduled task: run once or repeatedly, on the tick thread or the async pool.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final int id; final Plugin plugin; final Runnable task; final boolean sync; final long period;
    long nextRun; volatile boolean cancelled;

    BukkitTask(int id, Plugin plugin, Runnable task, boolean sync, long nextRun, long period) {
        this.id = id; this.plugin = plugin; this.task = task; this.sync = sync; this.nextRun = nextRun; this.period = period;
    }
    public int getTaskId() { return id; }
    public boolean isCancelled() { return cancelled; }
    /**
     * Only sets the flag; heartbeat drops the task later, whereas Bukkit's cancel removes it
     * through the scheduler.
     */
    public void cancel() { cancelled = true; }
}

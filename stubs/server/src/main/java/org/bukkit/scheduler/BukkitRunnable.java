// Stand-in for the game server's self-scheduling runnable.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /**
     * Before scheduling, cancel does nothing and isCancelled gives false here; Bukkit throws
     * IllegalStateException for both.
     */
    public synchronized void cancel() { if (task != null) task.cancel(); }
    public synchronized boolean isCancelled() { return task != null && task.isCancelled(); }
    public synchronized int getTaskId() { if (task == null) throw new IllegalStateException("Not scheduled yet"); return task.getTaskId(); }
    private synchronized BukkitTask set(BukkitTask t) { if (task != null) throw new IllegalStateException("Already scheduled"); return task = t; }

    public BukkitTask runTask(Plugin p) { return set(Bukkit.getScheduler().runTask(p, this)); }
    public BukkitTask runTaskLater(Plugin p, long delay) { return set(Bukkit.getScheduler().runTaskLater(p, this, delay)); }
    public BukkitTask runTaskTimer(Plugin p, long delay, long period) { return set(Bukkit.getScheduler().runTaskTimer(p, this, delay, period)); }
    public BukkitTask runTaskAsynchronously(Plugin p) { return set(Bukkit.getScheduler().runTaskAsynchronously(p, this)); }
    public BukkitTask runTaskLaterAsynchronously(Plugin p, long delay) { return set(Bukkit.getScheduler().runTaskLaterAsynchronously(p, this, delay)); }
    public BukkitTask runTaskTimerAsynchronously(Plugin p, long delay, long period) { return set(Bukkit.getScheduler().runTaskTimerAsynchronously(p, this, delay, period)); }
}

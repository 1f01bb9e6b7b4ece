// Stand-in for the game server's scheduler: sync tasks run on the tick thread (20 ticks/s), async ones on a pool.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public class BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, BukkitTask> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "Server async"); t.setDaemon(true); return t; });
    private volatile long tick;

    /**
     * Unlike Bukkit, which throws when the plugin is null or disabled, this stub schedules tasks
     * for any plugin without checking it.
     */
    private BukkitTask add(Plugin plugin, Runnable r, boolean sync, long delay, long period) {
        // A period of 0 makes a one-shot task here, while Bukkit treats 0 as 1 and repeats every
        // tick.
        BukkitTask t = new BukkitTask(ids.getAndIncrement(), plugin, r, sync, tick + Math.max(1, delay), period <= 0 ? -1 : period);
        if (!sync && delay <= 0) { tasks.put(t.id, t); startAsync(t); return t; }
        tasks.put(t.id, t);
        return t;
    }

    private void startAsync(BukkitTask t) {
        t.nextRun = Long.MAX_VALUE;
        Runnable r = () -> { run(t); if (t.period < 0 || t.cancelled) tasks.remove(t.id); else t.nextRun = tick + t.period; };
        try { pool.execute(r); } catch (RejectedExecutionException stopped) { r.run(); }
    }

    private void run(BukkitTask t) {
        if (t.cancelled) return;
        try { t.task.run(); }
        catch (Throwable e) { System.err.println("Task #" + t.id + " of " + (t.plugin == null ? "?" : t.plugin.getName()) + " failed"); e.printStackTrace(); }
    }

    /** Called by the tick thread once per tick: runs due sync tasks and starts due async ones. */
    public void heartbeat(long currentTick) {
        tick = currentTick;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask t : tasks.values()) {
            if (t.cancelled) { tasks.remove(t.id); continue; }
            if (t.nextRun <= currentTick) due.add(t);
        }
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (BukkitTask t : due) {
            if (!t.sync) { startAsync(t); continue; }
            run(t);
            if (t.period < 0 || t.cancelled) tasks.remove(t.id); else t.nextRun = currentTick + t.period;
        }
    }

    public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, true, 0, -1); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, true, delay, -1); }
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, true, delay, period); }
    public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, false, 0, -1); }
    public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return add(p, r, false, delay, -1); }
    public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return add(p, r, false, delay, period); }
    public void cancelTask(int id) { BukkitTask t = tasks.remove(id); if (t != null) t.cancel(); }
    public void cancelTasks(Plugin p) { tasks.values().removeIf(t -> { if (t.plugin == p) { t.cancel(); return true; } return false; }); }
    /** Cancels what is pending and gives running async tasks up to 5 seconds to finish. */
    public void shutdown() {
        tasks.values().forEach(BukkitTask::cancel); tasks.clear(); pool.shutdown();
        try { pool.awaitTermination(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}

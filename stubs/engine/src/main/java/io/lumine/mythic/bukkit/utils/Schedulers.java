// Stand-in for the utility library's scheduler helper: sync (server tick thread) and async runs in ticks over
// the server's scheduler.
package io.lumine.mythic.bukkit.utils;

import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class Schedulers {
    private static final Scheduler SYNC = new Scheduler(true);
    private static final Scheduler ASYNC = new Scheduler(false);

    private Schedulers() {}

    public static Scheduler sync() { return SYNC; }
    public static Scheduler async() { return ASYNC; }
    /** The scheduler that runs work for this entity: the server tick thread. */
    public static Scheduler of(Entity entity) { return SYNC; }

    /** Runs now when already on the tick thread, else on the next tick. */
    public static void ensureSync(Entity entity, Runnable runnable) {
        if (Bukkit.isPrimaryThread()) runnable.run(); else SYNC.run(runnable);
    }

    public static final class Scheduler implements Executor {
        private final boolean sync;

        private Scheduler(boolean sync) { this.sync = sync; }

        private BukkitTask schedule(Plugin plugin, Runnable r, long delay, long period) {
            var s = Bukkit.getScheduler();
            if (period > 0) return sync ? s.runTaskTimer(plugin, r, delay, period) : s.runTaskTimerAsynchronously(plugin, r, delay, period);
            if (delay > 0) return sync ? s.runTaskLater(plugin, r, delay) : s.runTaskLaterAsynchronously(plugin, r, delay);
            return sync ? s.runTask(plugin, r) : s.runTaskAsynchronously(plugin, r);
        }

        /** Used by promises: sync work runs inline on the tick thread (or when no server ticks), else on the next tick. */
        @Override public void execute(Runnable r) {
            boolean ticking = Bukkit.getServer() != null && Bukkit.getServer().isTicking();
            if (sync && (Bukkit.isPrimaryThread() || !ticking)) r.run();
            else if (Bukkit.getServer() == null) ForkJoinPool.commonPool().execute(r);
            else schedule(plugin(), r, 0, -1);
        }

        public Promise<Void> run(Runnable r) { return runLater(r, 0); }

        public Promise<Void> runLater(Runnable r, long delayTicks) {
            Promise<Void> promise = Promise.empty();
            BukkitTask task = schedule(plugin(), () -> {
                if (promise.isDone()) return;
                try { r.run(); promise.supply(null); } catch (Throwable t) { promise.supplyException(t); throw t; }
            }, delayTicks, -1);
            promise.onClose(task::cancel);
            return promise;
        }

        public Task runRepeating(Runnable r, long delayTicks, long intervalTicks) {
            return runRepeating(t -> r.run(), delayTicks, intervalTicks);
        }

        public Task runRepeating(Consumer<Task> c, long delayTicks, long intervalTicks) {
            RepeatingTask t = new RepeatingTask();
            t.handle = schedule(plugin(), () -> {
                if (t.stopped) return;
                try { c.accept(t); } finally { t.count.incrementAndGet(); }
            }, delayTicks, Math.max(1, intervalTicks));
            if (t.stopped) t.handle.cancel();
            return t;
        }
    }

    /** The calling plug-in, or null when none can be told (e.g. on a pool thread). */
    private static Plugin plugin() {
        try { return LoaderUtils.getPlugin(); } catch (RuntimeException e) { return null; }
    }

    private static final class RepeatingTask implements Task {
        final AtomicInteger count = new AtomicInteger();
        volatile BukkitTask handle;
        volatile boolean stopped;

        @Override public int getTimesRan() { return count.get(); }
        @Override public boolean isClosed() { return stopped; }
        @Override public synchronized boolean stop() {
            if (stopped) return false;
            stopped = true;
            if (handle != null) handle.cancel();
            return true;
        }
    }
}

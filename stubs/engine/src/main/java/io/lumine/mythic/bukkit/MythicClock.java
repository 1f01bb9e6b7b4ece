// Stand-in for the skill engine's clock: work queued to run once the current (or next) reload is done.
package io.lumine.mythic.bukkit;

import java.util.ArrayList;
import java.util.List;

public class MythicClock {
    private final List<Runnable> postReload = new ArrayList<>();
    private boolean reloading;

    /** Runs the task after the reload in progress, or on the next tick when none is. */
    public synchronized void queuePostReload(Runnable task) {
        if (reloading || MythicBukkit.inst() == null || org.bukkit.Bukkit.getServer() == null) postReload.add(task);
        else org.bukkit.Bukkit.getScheduler().runTask(MythicBukkit.inst(), task);
    }

    synchronized void setReloading(boolean reloading) {
        this.reloading = reloading;
        if (!reloading) { List<Runnable> run = new ArrayList<>(postReload); postReload.clear(); run.forEach(Runnable::run); }
    }
}

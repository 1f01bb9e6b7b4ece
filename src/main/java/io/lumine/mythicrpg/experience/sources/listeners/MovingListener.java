/*
 * Feeds movement to the moving experience sources. Each uncancelled move within one world passes
 * the straight-line distance between start and end to every MovingSource handler of the player's
 * profile.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.MovingSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Inbound bukkit listener that forwards moved distance to {@link MovingSource} handlers.
 */
public class MovingListener extends ExperienceSourceListener {

    private SingleSubscription<PlayerMoveEvent> listener = Events.subscribe(PlayerMoveEvent.class).handler(event -> {
        // Location.distance throws across worlds, so moves between worlds are skipped, as is a
        // null destination.
        if (event.isCancelled() || event.getTo() == null || event.getFrom().getWorld() != event.getTo().getWorld()) return;

        Profile profile = this.getProfile(event.getPlayer());
        // Includes vertical change; example: (0,64,0) to (3,64,4) is 5.0. A head turn without
        // moving yields 0.0 and still reaches the handlers.
        double distance = event.getFrom().distance(event.getTo());
        for (MovingSource source : this.getHandlers(profile, MovingSource.class)) {
            source.process(profile, distance);
        }
    });

    public MovingListener(ExperienceManager manager) {
        super(ExperienceSourceType.MOVING, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

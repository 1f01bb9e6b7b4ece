/*
 * Feeds jumps to the jumping experience sources, detected through the player's jump statistic.
 * Each uncancelled increment of Statistic.JUMP calls every JumpingSource handler of the player's
 * profile once, with no amount.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.JumpingSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.Statistic;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;

/**
 * Inbound bukkit listener that forwards jump statistic increments to {@link JumpingSource} handlers.
 */
public class JumpingSourceListener extends ExperienceSourceListener {

    private SingleSubscription<PlayerStatisticIncrementEvent> listener = Events.subscribe(PlayerStatisticIncrementEvent.class).handler(event -> {
        // Other statistics share this event, so only JUMP passes. A new value not above the
        // previous one, as in a reset, is ignored.
        if (event.isCancelled() || event.getStatistic() != Statistic.JUMP || event.getNewValue() <= event.getPreviousValue()) return;

        Profile profile = this.getProfile(event.getPlayer());
        for (JumpingSource source : this.getHandlers(profile, JumpingSource.class)) {
            // One call per qualifying event; handlers receive only the profile.
            source.process(profile);
        }
    });

    public JumpingSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.JUMPING, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

/*
 * Feeds item consumption to the consume experience sources under the CONSUME_ITEM source type.
 * Each uncancelled PlayerItemConsumeEvent passes the player's profile and the consumed item to
 * every EatingSource handler.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.EatingSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Inbound bukkit listener that forwards eating events to {@link EatingSource} handlers.
 */
public class EatingSourceListener extends ExperienceSourceListener {

    /**
     * Subscribed on construction; any consumed item, food or potion, reaches the handlers, which
     * decide what counts.
     */
    private SingleSubscription<PlayerItemConsumeEvent> listener = Events.subscribe(PlayerItemConsumeEvent.class).handler(event -> {
        if (event.isCancelled()) return;

        Profile profile = this.getProfile(event.getPlayer());
        // The same stack is handed to each handler in turn.
        ItemStack item = event.getItem();
        for (EatingSource source : this.getHandlers(profile, EatingSource.class)) {
            source.process(profile, item);
        }
    });

    public EatingSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.CONSUME_ITEM, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

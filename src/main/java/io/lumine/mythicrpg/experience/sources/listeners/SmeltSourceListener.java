/*
 * Awards experience for items taken out of a furnace. The subscription is created when the
 * listener is constructed. Each FurnaceExtractEvent resolves the player's profile and passes the
 * extracted item type and amount to every SmeltSource handler the base class returns for that
 * profile. Closing ends the subscription.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.SmeltSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.event.inventory.FurnaceExtractEvent;

public class SmeltSourceListener extends ExperienceSourceListener {
    private SingleSubscription<FurnaceExtractEvent> listener = Events.subscribe(FurnaceExtractEvent.class)
            .handler(event -> {
                Profile profile = getProfile(event.getPlayer());
                for (SmeltSource handler : getHandlers(profile, SmeltSource.class)) {
                    // Every handler gets the same type and amount, so each one can award its own
                    // experience for a single extraction.
                    handler.process(profile, event.getItemType(), event.getItemAmount());
                }
            });

    public SmeltSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.SMELT, manager);
    }

    @Override
    public void close() throws Exception {
        // Terminating stops further events from reaching the handler. Call close at most once,
        // because the field is null afterwards.
        listener.terminate();
        listener = null;
    }
}

/*
 * Feeds fishing to the fishing experience sources. When a player's uncancelled fishing attempt
 * lands an item, the caught item stack goes to every FishingSource handler of their profile.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.FishingSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.player.PlayerFishEvent;

/**
 * Inbound bukkit listener that forwards fishing events to {@link FishingSource} handlers.
 */
public class FishingSourceListener extends ExperienceSourceListener {

    private SingleSubscription<PlayerFishEvent> listener = Events.subscribe(PlayerFishEvent.class).handler(event -> {
        if (event.isCancelled()) return;

        // Only CAUGHT_FISH counts. Casting, reeling in empty or hooking an entity are other states
        // and are skipped.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;

        Entity caught = event.getCaught();
        // Only an Item drop passes; anything else, or a null catch, is skipped before its stack is
        // read.
        if (!(caught instanceof Item)) return;

        Profile profile = this.getProfile(event.getPlayer());
        for (FishingSource source : this.getHandlers(profile, FishingSource.class)) {
            source.process(profile, ((Item)caught).getItemStack());
        }
    });

    public FishingSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.FISHING, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

/*
 * Feeds Mending repairs to the repair experience sources. Each uncancelled PlayerItemMendEvent
 * passes the mended item and the durability restored to every RepairItemSource handler of the
 * player's profile.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.RepairItemSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.event.player.PlayerItemMendEvent;

/**
 * Inbound bukkit listener that forwards mending events to {@link RepairItemSource} handlers.
 */
public class RepairItemSourceListener extends ExperienceSourceListener {

    /**
     * This event comes from Mending absorbing experience orbs; anvil or grindstone repairs do not
     * reach these handlers.
     */
    private SingleSubscription<PlayerItemMendEvent> listener = Events.subscribe(PlayerItemMendEvent.class).handler(event -> {
        if (event.isCancelled()) return;

        Profile profile = this.getProfile(event.getPlayer());
        for (RepairItemSource source : this.getHandlers(profile, RepairItemSource.class)) {
            // getRepairAmount is the durability points restored, not the orb's experience value.
            source.process(profile, event.getItem(), event.getRepairAmount());
        }
    });

    public RepairItemSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.REPAIR_ITEM, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

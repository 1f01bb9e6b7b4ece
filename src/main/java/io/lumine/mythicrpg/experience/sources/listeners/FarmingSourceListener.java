/*
 * Feeds block breaking to the farming experience sources. Every uncancelled BlockBreakEvent passes
 * the breaker's profile and the broken block to each FarmingSource handler.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.FarmingSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Inbound bukkit listener that forwards block-break events to {@link FarmingSource} handlers.
 */
public class FarmingSourceListener extends ExperienceSourceListener {

    /**
     * No block type filter is applied here; any broken block, crop or not, reaches the handlers,
     * which must decide whether it counts.
     */
    private SingleSubscription<BlockBreakEvent> listener = Events.subscribe(BlockBreakEvent.class).handler(event -> {
        if (event.isCancelled()) return;

        Profile profile = this.getProfile(event.getPlayer());
        Block block = event.getBlock();
        for (FarmingSource source : this.getHandlers(profile, FarmingSource.class)) {
            // The same Block reference is handed to every handler.
            source.process(profile, block);
        }
    });

    public FarmingSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.FARMING, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

/*
 * Forwards block-break experience to handlers. The subscription skips cancelled breaks and
 * resolves the breaker's profile. It then passes the broken block to each BlockBreakSource handler
 * the base class returns for that profile. close ends the subscription.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.BlockBreakSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakSourceListener extends ExperienceSourceListener {

    /**
     * Initialized with the field, so listening starts during construction, right after the base
     * constructor returns.
     */
    private SingleSubscription<BlockBreakEvent> listener = Events.subscribe(BlockBreakEvent.class)
            .handler(event -> {
                if (event.isCancelled()) {
                    return;
                }

                Profile profile = getProfile(event.getPlayer());
                Block block = event.getBlock();

                //Process Player Experience Gain
                for (BlockBreakSource handler : getHandlers(profile, BlockBreakSource.class)) {
                    handler.process(profile, block);
                }
            });

    public BlockBreakSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.BLOCK_BREAK, manager);
    }

    @Override
    public void close() throws Exception {
        listener.terminate();
        listener = null;
    }
}

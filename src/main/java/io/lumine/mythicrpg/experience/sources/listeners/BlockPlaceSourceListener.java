/*
 * Forwards block-place experience to BlockPlaceSource handlers, then tags the placed block with
 * player_placed metadata owned by the plugin. The subscription opens in the constructor and is
 * ended by close. Cancelled placements are neither rewarded nor tagged.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.BlockPlaceSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class BlockPlaceSourceListener extends ExperienceSourceListener {

    private SingleSubscription<BlockPlaceEvent> listener;

    public BlockPlaceSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.BLOCK_PLACE, manager);

        this.listener = Events.subscribe(BlockPlaceEvent.class)
                .handler(event -> {
                    if (event.isCancelled()) {
                        return;
                    }

                    Profile profile = getProfile(event.getPlayer());
                    // getBlockPlaced is the new block itself, not the block it was placed against.
                    Block block = event.getBlockPlaced();

                    //Process Player Experience Gain
                    for (BlockPlaceSource handler : getHandlers(profile, BlockPlaceSource.class)) {
                        // Handlers run before the metadata below is set, so they see the block
                        // untagged. The tag is added even when no handler applies.
                        handler.process(profile, block);
                    }

                    //Set Metadata
                    block.setMetadata("player_placed", new FixedMetadataValue(manager.getPlugin(), true));
                });
    }

    @Override
    public void close() throws Exception {
        listener.terminate();
        listener = null;
    }
}

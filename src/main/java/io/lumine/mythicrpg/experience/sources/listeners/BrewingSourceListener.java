/*
 * Feeds brewing activity to the brewing experience sources by routing brewing stand, inventory and
 * block events into a BrewingExperienceTracker. The tracker's callback receives a player and an
 * ingredient, and hands that ingredient to every BrewingSource handler for the player's active
 * profile. The constructor builds the tracker with a one-tick delayed sync scheduler and that
 * callback, then subscribes each event at MONITOR priority. Brew and inventory events go to the
 * tracker's matching methods, while breaks, explosions and chunk or world unloads tell it to
 * forget the affected blocks. close clears the tracker, then ends every subscription.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.BrewingSource;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

/**
 * Inbound bukkit listeners that forward brewing events to {@link BrewingSource} handlers and
 * delegate brewing stand bookkeeping to a {@link BrewingExperienceTracker}.
 */
public class BrewingSourceListener extends ExperienceSourceListener {

    /**
     * Receives every subscribed event below and is emptied by clear() on close.
     */
    private final BrewingExperienceTracker tracker;
    /**
     * Each subscription made through subscribe is kept here so close can terminate all of them and
     * then empty the list.
     */
    private final List<SingleSubscription<?>> listeners = new ArrayList<>();

    public BrewingSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.BREWING, manager);
        // The first argument defers a task by one tick through the sync scheduler. The second
        // resolves the player's profile and feeds the ingredient to each BrewingSource handler.
        this.tracker = new BrewingExperienceTracker(
                task -> Schedulers.sync().runLater(task, 1L),
                (player, ingredient) -> {
                    ProfileWrapper profileWrapper = manager.getPlugin().getProfileManager().getProfile(player);
                    // With no wrapper or no active profile, the profile is null, and that null is
                    // still passed to getHandlers and process.
                    Profile profile = profileWrapper == null ? null : profileWrapper.getActiveProfile().orElse(null);
                    for (BrewingSource source : this.getHandlers(profile, BrewingSource.class)) {
                        source.process(profile, ingredient);
                    }
                });

        this.subscribe(BrewEvent.class, this.tracker::onBrew);
        this.subscribe(InventoryClickEvent.class, this.tracker::onClick);
        this.subscribe(InventoryDragEvent.class, this.tracker::onDrag);
        this.subscribe(InventoryMoveItemEvent.class, this.tracker::onMove);
        this.subscribe(InventoryCloseEvent.class, event -> this.tracker.settle(event.getInventory()));
        this.subscribe(BlockBreakEvent.class, event -> {
            // Only a break that went through drops the block from tracking; a cancelled break
            // leaves it in place.
            if (!event.isCancelled()) this.tracker.forget(event.getBlock());
        });
        this.subscribe(BlockExplodeEvent.class, event -> {
            // Each block an explosion actually destroys is forgotten one by one; an empty block
            // list forgets nothing.
            if (!event.isCancelled()) event.blockList().forEach(this.tracker::forget);
        });
        this.subscribe(EntityExplodeEvent.class, event -> {
            if (!event.isCancelled()) event.blockList().forEach(this.tracker::forget);
        });
        // Unloading a chunk forgets whatever the tracker holds for that chunk, with no cancel
        // check.
        this.subscribe(ChunkUnloadEvent.class, event -> this.tracker.forget(event.getChunk()));
        this.subscribe(WorldUnloadEvent.class, event -> {
            if (!event.isCancelled()) this.tracker.forget(event.getWorld());
        });
    }

    /**
     * Subscribes at MONITOR priority, so handlers run after other priorities have settled
     * cancellation, and records the subscription for close.
     */
    private <T extends Event> void subscribe(Class<T> eventClass, Consumer<T> handler) {
        this.listeners.add(Events.subscribe(eventClass, EventPriority.MONITOR).handler(handler));
    }

    @Override
    public void close() {
        // The tracker is emptied before the subscriptions are terminated.
        this.tracker.clear();
        this.listeners.forEach(Terminable::terminate);
        this.listeners.clear();
    }

}

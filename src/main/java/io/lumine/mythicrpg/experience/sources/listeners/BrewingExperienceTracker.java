/*
 * Credits brewed potions to the player who takes them out of a brewing stand. A brew records, for
 * each stand and bottle slot, a copy of any result that replaced its input. Extraction clicks
 * compare what the player holds before and after to find how many credited items arrived, and pass
 * those to the reward callback. Each stand keeps one pending operation. It runs on the next tick,
 * or sooner when another event settles that stand, and settling trims credits to what the slots
 * still hold.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;

/**
 * Tracks brewing results by the removable ingredient they replaced.
 */
final class BrewingExperienceTracker {

    /**
     * Per-stand state, kept in the map only while some slot still holds credited items.
     */
    static final class Batch {
        private final Block block;
        private final BrewerInventory inventory;
        /**
         * Indexed by bottle slot 0 to 2. Each entry is the brewed item and how many of it remain
         * unclaimed, or null.
         */
        private final ItemStack[] credits = new ItemStack[3];
        /**
         * The latest deferred operation. Replacing it drops an earlier one that has not run, so
         * callers settle first.
         */
        private Runnable pending;

        private Batch(Block block, BrewerInventory inventory) {
            this.block = block;
            this.inventory = inventory;
        }
    }

    private final Map<Block, Batch> batches = new HashMap<>();
    /**
     * Runs a task on the following tick, so deferred work sees the inventory after the event has
     * been applied.
     */
    private final Consumer<Runnable> nextTick;
    private final BiConsumer<Player, ItemStack> reward;

    BrewingExperienceTracker(Consumer<Runnable> nextTick,
            BiConsumer<Player, ItemStack> reward) {
        this.nextTick = nextTick;
        this.reward = reward;
    }

    void onBrew(BrewEvent event) {
        Block block = event.getBlock();
        // Flushes the stand's previous batch before a new brew can overwrite its credits.
        settle(block);
        if (event.isCancelled()) return;

        BrewerInventory inventory = event.getContents();
        // Taken before the brew, so each result can be compared with the input it replaced.
        ItemStack[] inputs = snapshot(inventory);
        Batch batch = batches.computeIfAbsent(block, ignored -> new Batch(block, inventory));
        // Results are read later, once other handlers can no longer change or cancel the event. A
        // slot is credited only if it had an input and the result differs from it. An unchanged
        // slot keeps its earlier credit.
        defer(batch, () -> {
            if (event.isCancelled()) return;
            List<ItemStack> results = event.getResults();
            for (int slot = 0; slot < 3; slot++) {
                ItemStack result = slot < results.size() ? results.get(slot) : null;
                if (inputs[slot] != null && !similar(inputs[slot], result))
                    batch.credits[slot] = copy(result);
            }
        });
    }

    void onClick(InventoryClickEvent click) {
        Batch batch = settle(click.getView().getTopInventory());
        if (batch == null || click.isCancelled()
                || !(click.getWhoClicked() instanceof Player player)) {
            return;
        }

        boolean collect = click.getAction() == InventoryAction.COLLECT_TO_CURSOR;
        boolean moves = extracts(click.getAction());
        int guiSlot = click.getRawSlot();
        // Only extracting actions on a bottle slot, or a collect-to-cursor from anywhere, can
        // claim credits. Other clicks just schedule a settle, so credits shrink to the slot's new
        // contents.
        if (!moves || !(collect || guiSlot >= 0 && guiSlot <= 2)) {
            defer(batch, () -> {});
            return;
        }

        ItemStack[] before = snapshot(batch.inventory);
        int[] held = new int[3];
        // Baseline count of each credited item the player holds, including the cursor and bundles.
        // Uncredited slots stay 0.
        Arrays.setAll(held, slot -> batch.credits[slot] == null ? 0 : countHeld(player,
                before[slot]));
        defer(batch, () -> {
            if (click.isCancelled()) return;
            int[] awarded = new int[3];
            for (int slot = 0; slot < 3; slot++) {
                if (!collect && slot != guiSlot) continue;
                ItemStack credit = batch.credits[slot];
                if (credit == null || !similar(credit, before[slot])) continue;

                ItemStack after = batch.inventory.getItem(slot);
                int remaining = similar(before[slot], after) ? after.getAmount() : 0;
                int received = countHeld(player, credit) - held[slot];
                // Holdings cannot show which slot an item came from, so amounts already awarded
                // for identical earlier slots are subtracted. Example: collecting two identical
                // credited bottles from slots 0 and 1 raises holdings by 2. Slot 0 takes 1, and
                // slot 1 sees 2 - 1 = 1.
                for (int previous = 0; previous < slot; previous++)
                    if (similar(before[slot], before[previous])) received -= awarded[previous];
                // Bounded by what the player received, what is still credited and what actually
                // left the slot.
                int removed = Math.min(received, Math.min(credit.getAmount(),
                        before[slot].getAmount() - remaining));
                if (removed <= 0) continue;

                ItemStack earned = credit.clone();
                earned.setAmount(removed);
                credit.setAmount(credit.getAmount() - removed);
                if (credit.getAmount() <= 0) batch.credits[slot] = null;
                awarded[slot] = removed;
                reward.accept(player, earned);
            }
        });
    }

    void onDrag(InventoryDragEvent drag) {
        Batch batch = settle(drag.getView().getTopInventory());
        if (batch == null || drag.isCancelled()) {
            return;
        }

        defer(batch, () -> {});
    }

    void onMove(InventoryMoveItemEvent move) {
        Batch source = find(move.getSource());
        // A hopper pulling from a stand keeps that stand's pending operation and schedules a
        // settle after the move. The move itself awards nothing, and credits the hopper removes
        // are pruned at the next settle.
        if (source != null)
            defer(source, source.pending == null ? () -> {} : source.pending);

        // When neither inventory is a tracked stand, both sides are null and nothing happens.
        Batch destination = find(move.getDestination()) == source
                ? source
                : settle(move.getDestination());
        if (destination != null && destination != source)
            defer(destination, () -> {});
    }

    Batch settle(Inventory inventory) {
        Batch batch = find(inventory);
        return batch == null ? null : settle(batch.block);
    }

    private Batch find(Inventory inventory) {
        return inventory instanceof BrewerInventory
                && inventory.getHolder() instanceof BrewingStand stand
                ? batches.get(stand.getBlock())
                : null;
    }

    private Batch settle(Block block) {
        Batch batch = batches.get(block);
        if (batch == null) return null;

        // Cleared before running, so the tick task scheduled for this operation sees a different
        // pending value and skips.
        Runnable pending = batch.pending;
        batch.pending = null;
        if (pending != null) pending.run();

        boolean any = false;
        for (int slot = 0; slot < 3; slot++) {
            ItemStack credit = batch.credits[slot];
            ItemStack item = batch.inventory.getItem(slot);
            if (credit == null) continue;
            // A credit vanishes once its slot holds a different item, and otherwise shrinks to the
            // slot's amount. A refilled or emptied slot therefore cannot be claimed again.
            if (!similar(credit, item)) {
                batch.credits[slot] = null;
            } else {
                credit.setAmount(Math.min(credit.getAmount(), item.getAmount()));
                any = true;
            }
        }
        // The two-argument remove only drops the entry while it still maps to this batch.
        if (!any) batches.remove(block, batch);
        return any ? batch : null;
    }

    private void defer(Batch batch, Runnable operation) {
        batch.pending = operation;
        nextTick.accept(() -> {
            // Settles only if the batch is still tracked and no newer operation has replaced this
            // one.
            if (batches.get(batch.block) == batch && batch.pending == operation)
                settle(batch.block);
        });
    }

    void forget(Block block) {
        settle(block);
        batches.remove(block);
    }

    void forget(Chunk chunk) {
        batches.keySet().stream()
                .filter(block -> block.getWorld().equals(chunk.getWorld())
                        && block.getX() >> 4 == chunk.getX() && block.getZ() >> 4 == chunk.getZ())
                .toList().forEach(this::forget);
    }

    void forget(World world) {
        batches.keySet().stream().filter(block -> block.getWorld().equals(world)).toList()
                .forEach(this::forget);
    }

    void clear() {
        batches.clear();
    }

    private static boolean extracts(InventoryAction action) {
        return switch (action) {
            case PICKUP_ALL, PICKUP_SOME, PICKUP_HALF, PICKUP_ONE, MOVE_TO_OTHER_INVENTORY,
                    SWAP_WITH_CURSOR, HOTBAR_SWAP, COLLECT_TO_CURSOR, PICKUP_ALL_INTO_BUNDLE,
                    PICKUP_SOME_INTO_BUNDLE -> true;
            default -> false;
        };
    }

    private static ItemStack[] snapshot(BrewerInventory inventory) {
        ItemStack[] items = new ItemStack[3];
        Arrays.setAll(items, slot -> copy(inventory.getItem(slot)));
        return items;
    }

    /**
     * Air, empty or null stacks become null. Others are cloned, so later inventory changes leave
     * the snapshot intact.
     */
    private static ItemStack copy(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0
                ? null
                : item.clone();
    }

    /**
     * isSimilar ignores stack size. Only the second stack must have a positive amount.
     */
    private static boolean similar(ItemStack first, ItemStack second) {
        return first != null && second != null && second.getAmount() > 0 && first.isSimilar(second);
    }

    private static int countHeld(Player player, ItemStack expected) {
        if (expected == null) return 0;

        int count = countMatching(player.getItemOnCursor(), expected);

        ItemStack[] contents = player.getInventory().getContents();
        for (ItemStack item : contents)
            count += countMatching(item, expected);

        return count;
    }

    private static int countMatching(ItemStack item, ItemStack expected) {
        if (item == null || item.getAmount() <= 0) return 0;
        if (similar(expected, item)) return item.getAmount();
        // Items inside bundles count too, recursively, so bottles picked up into a bundle still
        // register as received.
        if (!(item.getItemMeta() instanceof BundleMeta bundle)) return 0;

        return bundle.getItems().stream().mapToInt(content -> countMatching(content, expected))
                .sum();
    }
}

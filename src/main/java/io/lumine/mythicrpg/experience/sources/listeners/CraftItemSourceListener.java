/*
 * Feeds crafting to the crafting experience sources. Each uncancelled craft by a player with a
 * non-air result works out how many items were made. It then passes the result stack and that
 * count to every CraftItemSource handler of the player's profile. The field initializer creates
 * the subscription when the listener is built, and close ends it.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.CraftItemSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Inbound bukkit listener that forwards crafting events to {@link CraftItemSource} handlers.
 */
public class CraftItemSourceListener extends ExperienceSourceListener {

    /**
     * Registered as the instance is constructed; close terminates it and sets the field to null.
     */
    private SingleSubscription<CraftItemEvent> listener = Events.subscribe(CraftItemEvent.class).handler(event -> {
        if (event.isCancelled()) return;

        final HumanEntity whoClicked = event.getWhoClicked();
        if (!(whoClicked instanceof Player)) return;

        final ItemStack result = event.getCurrentItem();
        // getCurrentItem is the item in the result slot; a missing or air result means nothing was
        // crafted, so no handler is called.
        if (result == null || result.getType().isAir()) return;

        final Player player = (Player)whoClicked;
        final Profile profile = this.getProfile(player);
        final int craftedAmount = this.getCraftedAmount(event);
        for (CraftItemSource source : this.getHandlers(profile, CraftItemSource.class)) {
            source.process(profile, result, craftedAmount);
        }
    });

    public CraftItemSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.CRAFT_ITEM, manager);
    }

    /**
     * Yield of one click: the recipe amount, raised to at least 1, multiplied by the number of
     * crafts a shift-click allows.
     */
    private int getCraftedAmount(CraftItemEvent event) {
        ItemStack recipeResult = event.getRecipe().getResult();
        int baseAmount = Math.max(1, recipeResult.getAmount());
        if (!event.isShiftClick()) return baseAmount;

        // A shift-click crafts as many times as the smallest ingredient stack allows
        int maxCrafts = Integer.MAX_VALUE;
        for (ItemStack ingredient : event.getInventory().getMatrix()) {
            if (ingredient == null || ingredient.getType().isAir()) continue;
            maxCrafts = Math.min(maxCrafts, ingredient.getAmount());
        }

        // With no non-air ingredients the sentinel is untouched, so only one craft's yield is
        // counted.
        if (maxCrafts == Integer.MAX_VALUE) return baseAmount;
        // Example: a recipe giving 4 with ingredient stacks of 10, 3 and 7 allows 3 crafts, giving
        // 12. The outer max keeps the answer at least baseAmount.
        return Math.max(baseAmount, baseAmount * maxCrafts);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

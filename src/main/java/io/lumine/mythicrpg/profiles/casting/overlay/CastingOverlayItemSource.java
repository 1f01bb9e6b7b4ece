package io.lumine.mythicrpg.profiles.casting.overlay;

import org.bukkit.inventory.ItemStack;

/**
 * A source of item icons which an overlay can show.
 */
public interface CastingOverlayItemSource {

    /**
     * Number of slots this source can provide icons for.
     */
    int getMaxSlots();

    /**
     * @return an ItemStack for this slot number
     */
    ItemStack getIcon(int slot);
}

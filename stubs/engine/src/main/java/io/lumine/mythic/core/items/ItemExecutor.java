// Stand-in for the skill engine's item manager: the mythic type of an item is the type key in its data.
package io.lumine.mythic.core.items;

import io.lumine.mythic.core.constants.MobKeys;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class ItemExecutor {
    /** The mythic item type of a stack, or null. */
    public String getMythicTypeFromItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(MobKeys.TYPE, PersistentDataType.STRING);
    }
}

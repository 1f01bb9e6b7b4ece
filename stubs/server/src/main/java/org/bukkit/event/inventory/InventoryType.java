// Stand-in for the game server's inventory types and slot types.
package org.bukkit.event.inventory;

public enum InventoryType {
    /**
     * Far fewer than Bukkit's types.
     */
    CHEST, PLAYER, CRAFTING, WORKBENCH, BREWING, FURNACE, ANVIL, ENCHANTING, HOPPER;
    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }
}

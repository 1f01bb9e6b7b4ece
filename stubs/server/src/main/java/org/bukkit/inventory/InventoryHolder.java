// Stand-in for the game server's inventory holder.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}

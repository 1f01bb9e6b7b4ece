// Stand-in for the game server's brewing stand: a block state holding a brewer inventory.
package org.bukkit.block;

import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.InventoryHolder;

public class BrewingStand extends BlockState implements InventoryHolder {
    private final BrewerInventory inventory = new BrewerInventory(this);
    public BrewingStand(Block block) { super(block); }
    @Override public BrewerInventory getInventory() { return inventory; }
}

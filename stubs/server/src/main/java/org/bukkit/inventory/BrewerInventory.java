// Stand-in for the game server's brewing stand inventory: three bottles, ingredient, fuel.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;

public class BrewerInventory extends Inventory {
    public BrewerInventory(InventoryHolder holder) { super(holder, 5, Component.text("Brewing Stand"), InventoryType.BREWING); }
    @Override public org.bukkit.block.BrewingStand getHolder() { return (org.bukkit.block.BrewingStand) super.getHolder(); }
}

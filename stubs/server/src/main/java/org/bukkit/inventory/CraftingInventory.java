// Stand-in for the game server's crafting inventory: result slot 0, matrix slots after it.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;
import java.util.Arrays;

public class CraftingInventory extends Inventory {
    public CraftingInventory(InventoryHolder holder, int matrixSize) { super(holder, matrixSize + 1, Component.text("Crafting"), InventoryType.WORKBENCH); }
    public ItemStack getResult() { return getItem(0); }
    public void setResult(ItemStack i) { setItem(0, i); }
    public ItemStack[] getMatrix() { return Arrays.copyOfRange(items, 1, items.length); }
    /**
     * Unlike the server, which checks the length and empties the matrix slots past the array, this
     * leaves those slots as they were.
     */
    public void setMatrix(ItemStack[] m) { for (int i = 0; i < m.length; i++) setItem(i + 1, m[i]); }
}

// Stand-in for the game server's recipe: its result.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}

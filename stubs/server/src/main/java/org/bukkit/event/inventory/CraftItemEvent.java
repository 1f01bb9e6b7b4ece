// Stand-in for the game server's CraftItemEvent: constructor and the members the plug-in calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class CraftItemEvent extends InventoryClickEvent {
    private Recipe recipe;
    public CraftItemEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click, InventoryAction action, Recipe recipe) { super(view, slotType, rawSlot, click, action); this.recipe = recipe; }
    public Recipe getRecipe() { return recipe; }
    @Override public CraftingInventory getInventory() { return (CraftingInventory) super.getInventory(); }
}

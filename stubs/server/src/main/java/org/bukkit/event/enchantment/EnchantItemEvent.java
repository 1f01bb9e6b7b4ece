// Stand-in for the game server's EnchantItemEvent: constructor and the members the plug-in calls.
package org.bukkit.event.enchantment;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;
import org.bukkit.event.inventory.InventoryEvent;

/**
 * The experience cost is read-only here. There is no setter for it, and no enchanting block or
 * button index, which the server's event provides.
 */
public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private Player enchanter;
    private ItemStack item;
    private int expLevelCost;
    private Map<org.bukkit.enchantments.Enchantment, Integer> enchantsToAdd;
    public EnchantItemEvent(InventoryView view, Player enchanter, ItemStack item, int expLevelCost, Map<org.bukkit.enchantments.Enchantment, Integer> enchantsToAdd) { super(view); this.enchanter = enchanter; this.item = item; this.expLevelCost = expLevelCost; this.enchantsToAdd = enchantsToAdd; }
    public Player getEnchanter() { return enchanter; }
    public ItemStack getItem() { return item; }
    public int getExpLevelCost() { return expLevelCost; }
    public Map<org.bukkit.enchantments.Enchantment, Integer> getEnchantsToAdd() { return enchantsToAdd; }
}

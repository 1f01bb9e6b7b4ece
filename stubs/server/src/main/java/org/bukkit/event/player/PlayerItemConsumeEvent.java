// Stand-in for the game server's PlayerItemConsumeEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private ItemStack item;
    private EquipmentSlot hand;
    public PlayerItemConsumeEvent(Player player, ItemStack item, EquipmentSlot hand) { super(player); this.item = item; this.hand = hand; }
    /**
     * Returns the stored stack, where Bukkit returns a clone of it.
     */
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    public EquipmentSlot getHand() { return hand; }
}

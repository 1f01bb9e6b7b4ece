// Stand-in for the game server's PlayerInteractEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    /**
     * A plain flag; Bukkit derives it from block and item use results, so events without a clicked
     * block start cancelled.
     */
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private org.bukkit.event.block.Action action;
    private ItemStack item;
    private Block clickedBlock;
    private EquipmentSlot hand;
    public PlayerInteractEvent(Player player, org.bukkit.event.block.Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) { super(player); this.action = action; this.item = item; this.clickedBlock = clickedBlock; this.hand = hand; }
    public org.bukkit.event.block.Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clickedBlock; }
    public EquipmentSlot getHand() { return hand; }
    public boolean hasItem() { return item != null; }
    public boolean hasBlock() { return clickedBlock != null; }
    public Material getMaterial() { return item == null ? Material.AIR : item.getType(); }
}

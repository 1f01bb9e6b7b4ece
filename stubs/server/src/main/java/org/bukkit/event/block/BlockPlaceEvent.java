// Stand-in for the game server's BlockPlaceEvent: constructor and the members the plug-in calls.
package org.bukkit.event.block;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

/**
 * Has no block-against, replaced block state or can-build flag, all of which the server's place
 * event offers.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private ItemStack itemInHand;
    private Player player;
    private EquipmentSlot hand;
    public BlockPlaceEvent(Block block, ItemStack itemInHand, Player player, EquipmentSlot hand) { super(block); this.itemInHand = itemInHand; this.player = player; this.hand = hand; }
    public ItemStack getItemInHand() { return itemInHand; }
    public Player getPlayer() { return player; }
    public EquipmentSlot getHand() { return hand; }
    public Block getBlockPlaced() { return getBlock(); }
}

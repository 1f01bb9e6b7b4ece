// Stand-in for the game server's InventoryMoveItemEvent: constructor and the members the plug-in calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private Inventory source;
    private ItemStack item;
    private Inventory destination;
    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination) {  this.source = source; this.item = item; this.destination = destination; }
    public Inventory getSource() { return source; }
    /**
     * Returns the stored stack itself, where Bukkit returns a clone that edits cannot push back.
     */
    public ItemStack getItem() { return item; }
    public Inventory getDestination() { return destination; }
}

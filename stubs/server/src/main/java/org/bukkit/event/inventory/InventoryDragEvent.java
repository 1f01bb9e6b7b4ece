// Stand-in for the game server's InventoryDragEvent: constructor and the members the plug-in calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private ItemStack cursor;
    private Map<Integer, ItemStack> newItems;
    public InventoryDragEvent(InventoryView view, ItemStack cursor, Map<Integer, ItemStack> newItems) { super(view); this.cursor = cursor; this.newItems = newItems; }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack cursor) { this.cursor = cursor; }
    public Map<Integer, ItemStack> getNewItems() { return newItems; }
    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public Set<Integer> getRawSlots() { return newItems.keySet(); }
    public Set<Integer> getInventorySlots() { Set<Integer> s = new LinkedHashSet<>(); for (int r : newItems.keySet()) s.add(getView().convertSlot(r)); return s; }
}

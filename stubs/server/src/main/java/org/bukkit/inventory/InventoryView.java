// Stand-in for the game server's inventory view: the opened (top) inventory over the player's own (bottom).
package org.bukkit.inventory;

import org.bukkit.Server;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final HumanEntity player; private final Inventory top, bottom;

    public InventoryView(HumanEntity player, Inventory top, Inventory bottom) { this.player = player; this.top = top; this.bottom = bottom; }
    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public InventoryType getType() { return top.getType(); }
    public String getTitle() { return Server.plain(top.title()); }
    public net.kyori.adventure.text.Component title() { return top.title(); }
    /** The inventory a raw slot number belongs to (top slots first, then the player's 36 storage slots). */
    public Inventory getInventory(int rawSlot) { return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : bottom; }
    /**
     * Bottom raw slots map straight to 0-35 here. With a 27-slot top, raw 27 gives 0, where the
     * server gives 9, because it puts the last nine bottom slots on the hot bar 0-8.
     */
    public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }
    public ItemStack getItem(int rawSlot) { Inventory i = getInventory(rawSlot); return i == null ? null : i.getItem(convertSlot(rawSlot)); }
    public void setItem(int rawSlot, ItemStack item) { Inventory i = getInventory(rawSlot); if (i != null) i.setItem(convertSlot(rawSlot), item); }
    public void close() { player.closeInventory(); }
}

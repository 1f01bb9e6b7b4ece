// Stand-in for the game server's InventoryClickEvent: constructor and the members the plug-in calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private InventoryType.SlotType slotType;
    private int rawSlot;
    private ClickType click;
    private InventoryAction action;
    private int hotbarButton;
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click, InventoryAction action, int hotbarButton) { super(view); this.slotType = slotType; this.rawSlot = rawSlot; this.click = click; this.action = action; this.hotbarButton = hotbarButton; }
    public InventoryType.SlotType getSlotType() { return slotType; }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public InventoryAction getAction() { return action; }
    public int getHotbarButton() { return hotbarButton; }
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int rawSlot, ClickType click, InventoryAction action) { this(view, type, rawSlot, click, action, -1); }
    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public int getSlot() { return getView().convertSlot(rawSlot); }
    /**
     * Reads the view even for an OUTSIDE click, where Bukkit returns its stored current item
     * instead.
     */
    public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT; }
    /**
     * Double and creative clicks are not left clicks here, though Bukkit's ClickType counts them
     * as such.
     */
    public boolean isLeftClick() { return click == ClickType.LEFT || click == ClickType.SHIFT_LEFT; }
    public boolean isRightClick() { return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT; }
}

// Stand-in for the game server's PlayerSwapHandItemsEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private ItemStack mainHandItem;
    private ItemStack offHandItem;
    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) { super(player); this.mainHandItem = mainHandItem; this.offHandItem = offHandItem; }
    public ItemStack getMainHandItem() { return mainHandItem; }
    public void setMainHandItem(ItemStack mainHandItem) { this.mainHandItem = mainHandItem; }
    public ItemStack getOffHandItem() { return offHandItem; }
    public void setOffHandItem(ItemStack offHandItem) { this.offHandItem = offHandItem; }
}

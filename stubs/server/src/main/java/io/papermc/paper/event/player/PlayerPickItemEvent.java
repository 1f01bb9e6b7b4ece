// Stand-in for the game server's PlayerPickItemEvent: constructor and the members the plug-in calls.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;
import org.bukkit.event.player.PlayerEvent;

public class PlayerPickItemEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private int targetSlot;
    private int sourceSlot;
    public PlayerPickItemEvent(Player player, int targetSlot, int sourceSlot) { super(player); this.targetSlot = targetSlot; this.sourceSlot = sourceSlot; }
    public int getTargetSlot() { return targetSlot; }
    /**
     * Accepts any number, whereas Paper rejects a target slot outside the hotbar range 0 to 8 with
     * an IllegalArgumentException.
     */
    public void setTargetSlot(int targetSlot) { this.targetSlot = targetSlot; }
    public int getSourceSlot() { return sourceSlot; }
    public void setSourceSlot(int sourceSlot) { this.sourceSlot = sourceSlot; }
}

// Stand-in for the game server's PlayerItemHeldEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private int previousSlot;
    private int newSlot;
    public PlayerItemHeldEvent(Player player, int previousSlot, int newSlot) { super(player); this.previousSlot = previousSlot; this.newSlot = newSlot; }
    public int getPreviousSlot() { return previousSlot; }
    public int getNewSlot() { return newSlot; }
}

// Stand-in for the game server's BlockBreakEvent: constructor and the members the plug-in calls.
package org.bukkit.event.block;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private Player player;
    private boolean dropItems;
    private int expToDrop;
    public BlockBreakEvent(Block block, Player player, boolean dropItems, int expToDrop) { super(block); this.player = player; this.dropItems = dropItems; this.expToDrop = expToDrop; }
    public Player getPlayer() { return player; }
    public int getExpToDrop() { return expToDrop; }
    public void setExpToDrop(int expToDrop) { this.expToDrop = expToDrop; }
    public BlockBreakEvent(Block block, Player player) { this(block, player, true, 0); }
    public boolean isDropItems() { return dropItems; }
    public void setDropItems(boolean d) { dropItems = d; }
}

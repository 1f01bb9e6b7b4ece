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

/**
 * Has no drop-items flag or experience-to-drop value, both of which the server's block break event
 * carries.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private Player player;
    public BlockBreakEvent(Block block, Player player) { super(block); this.player = player; }
    public Player getPlayer() { return player; }
}

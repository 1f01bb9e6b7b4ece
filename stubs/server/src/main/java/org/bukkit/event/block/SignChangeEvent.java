// Stand-in for the game server's SignChangeEvent: constructor and the members the plug-in calls.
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
 * Holds plain string lines only, with no Component-based lines accessors like the server's event
 * has.
 */
public class SignChangeEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private Player player;
    private String[] lines;
    public SignChangeEvent(Block block, Player player, String[] lines) { super(block); this.player = player; this.lines = lines; }
    public Player getPlayer() { return player; }
    public String getLine(int i) { return lines[i]; }
    public void setLine(int i, String line) { lines[i] = line; }
    public String[] getLines() { return lines; }
}

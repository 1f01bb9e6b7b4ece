// Stand-in for the game server's BrewEvent: constructor and the members the plug-in calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

/**
 * Carries no fuel level, which the server's brew event reports.
 */
public class BrewEvent extends org.bukkit.event.block.BlockEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private BrewerInventory contents;
    private List<ItemStack> results;
    public BrewEvent(Block block, BrewerInventory contents, List<ItemStack> results) { super(block); this.contents = contents; this.results = results; }
    public BrewerInventory getContents() { return contents; }
    public List<ItemStack> getResults() { return results; }
}

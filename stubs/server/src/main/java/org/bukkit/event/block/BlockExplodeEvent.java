// Stand-in for the game server's BlockExplodeEvent: constructor and the members the plug-in calls.
package org.bukkit.event.block;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private List<Block> blocks;
    private float yield;
    public BlockExplodeEvent(Block block, List<Block> blocks, float yield) { super(block); this.blocks = blocks; this.yield = yield; }
    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
    public List<Block> blockList() { return blocks; }
}

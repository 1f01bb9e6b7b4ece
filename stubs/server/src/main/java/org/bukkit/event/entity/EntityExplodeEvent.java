// Stand-in for the game server's EntityExplodeEvent: constructor and the members the plug-in calls.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private Location location;
    private List<Block> blocks;
    private float yield;
    public EntityExplodeEvent(Entity entity, Location location, List<Block> blocks, float yield) { super(entity); this.location = location; this.blocks = blocks; this.yield = yield; }
    public Location getLocation() { return location; }
    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
    public List<Block> blockList() { return blocks; }
}

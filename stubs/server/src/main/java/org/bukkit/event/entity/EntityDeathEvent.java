// Stand-in for the game server's EntityDeathEvent: constructor and the members the plug-in calls.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

/**
 * Has no revive-health or death-sound settings, which the server's death event offers.
 */
public class EntityDeathEvent extends EntityEvent implements Cancellable {
    public static HandlerList getHandlerList() { return HandlerList.of(EntityDeathEvent.class); }
    @Override public HandlerList getHandlers() { return getHandlerList(); }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private List<ItemStack> drops;
    private int droppedExp;
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops, int droppedExp) { super(entity); this.drops = drops; this.droppedExp = droppedExp; }
    public List<ItemStack> getDrops() { return drops; }
    public int getDroppedExp() { return droppedExp; }
    public void setDroppedExp(int droppedExp) { this.droppedExp = droppedExp; }
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) { this(entity, drops, 0); }
    @Override public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
}

// Stand-in for the game server's EntityDamageEvent: constructor and the members the plug-in calls.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    public static HandlerList getHandlerList() { return HandlerList.of(EntityDamageEvent.class); }
    @Override public HandlerList getHandlers() { return getHandlerList(); }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private DamageCause cause;
    private double damage;
    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) { super(entity); this.cause = cause; this.damage = damage; }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    /**
     * This stub returns the raw damage. Bukkit's final damage applies the armor, resistance and
     * other modifiers, so it is usually lower.
     */
    public double getFinalDamage() { return damage; }
    public enum DamageCause { CONTACT, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, FIRE_TICK, LAVA, DROWNING, BLOCK_EXPLOSION, ENTITY_EXPLOSION, VOID, MAGIC, POISON, WITHER, STARVATION, THORNS, KILL, CUSTOM }
}

// Stand-in for the game server's EntityShootBowEvent: constructor and the members the plug-in calls.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private ItemStack bow;
    private Entity projectile;
    /**
     * The bow and projectile are stored but never exposed here. Bukkit offers getBow and
     * getProjectile for them.
     */
    public EntityShootBowEvent(LivingEntity entity, ItemStack bow, Entity projectile) { super(entity); this.bow = bow; this.projectile = projectile; }
    @Override public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
}

// Stand-in for the game server's living entity: health, attributes, damage and death (firing the damage/death events).
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.*;
import org.bukkit.event.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import java.util.*;

public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    protected double health = 20; private Player killer; private Entity lastDamager;

    public LivingEntity(EntityType type, UUID uuid, Location location) { super(type, uuid, location); }
    public LivingEntity(EntityType type, Location location) { super(type, location); }

    public synchronized AttributeInstance getAttribute(Attribute a) { return attributes.computeIfAbsent(a, AttributeInstance::new); }
    public double getHealth() { return health; }
    public double getMaxHealth() { return getAttribute(Attribute.MAX_HEALTH).getValue(); }
    public void setHealth(double h) {
        if (h < 0 || h > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + h);
        boolean wasAlive = health > 0;
        health = h;
        if (wasAlive && h <= 0) die();
    }
    @Override public boolean isDead() { return health <= 0 || super.isDead(); }
    public Player getKiller() { return killer; }
    public void setKiller(Player p) { killer = p; }

    public void damage(double amount) { damage(amount, null); }
    /** Fires the damage event (by-entity when there is a source) and applies what is left of it. */
    public void damage(double amount, Entity source) {
        if (isDead()) return;
        EntityDamageEvent e = source == null ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return;
        lastDamager = source;
        Entity attacker = source instanceof Projectile p && p.getShooter() instanceof Entity s ? s : source;
        if (attacker instanceof Player p) killer = p;
        // No invulnerability time here: every uncancelled hit lands in full, where the server
        // reduces or skips hits within the entity's no-damage ticks.
        setHealth(Math.max(0, health - e.getFinalDamage()));
    }

    /** Death event; a cancelled death leaves the entity alive at 1 health. */
    protected void die() {
        // Drops start empty here, where the server fills them from the entity's loot before firing
        // the event.
        List<ItemStack> drops = new ArrayList<>();
        EntityDeathEvent e = new EntityDeathEvent(this, drops);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) { health = 1; return; }
        for (ItemStack i : drops) getWorld().dropItemNaturally(getLocation(), i);
        remove();
    }
}

// Stand-in for the skill engine's event fired when one of its spawned mobs dies.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.mobs.ActiveMob;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class MythicMobDeathEvent extends Event {
    private final ActiveMob mob;
    private final LivingEntity killer;
    public MythicMobDeathEvent(ActiveMob mob, LivingEntity killer) { this.mob = mob; this.killer = killer; }
    public ActiveMob getMob() { return mob; }
    public Entity getEntity() { return mob.getEntity().getBukkitEntity(); }
    public LivingEntity getKiller() { return killer; }
}

/*
 * Feeds damage dealt by a player to the damaging experience sources, whether the player hit
 * directly or shot a projectile. At MONITOR priority, each uncancelled hit on a living target that
 * is not an armor stand resolves the attacking player. It then passes the final damage to each
 * DamagingSource handler of that player's profile.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.DamagingSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Inbound bukkit listener that forwards damage dealt by the player to {@link DamagingSource} handlers.
 */
public class DamagingSourceListener extends ExperienceSourceListener {

    /**
     * MONITOR priority means the cancelled check reflects the outcome after handlers at other
     * priorities have run.
     */
    private SingleSubscription<EntityDamageByEntityEvent> listener = Events.subscribe(EntityDamageByEntityEvent.class, EventPriority.MONITOR).handler(event -> {
        // ArmorStand is a LivingEntity in Bukkit, so it needs its own exclusion besides the
        // non-living check.
        if (event.isCancelled() || !(event.getEntity() instanceof LivingEntity) || event.getEntity() instanceof ArmorStand) return;

        // Hits from mobs, dispensers or other non-player sources resolve to null and reach no
        // handler.
        final Player player = this.resolvePlayer(event.getDamager());
        if (player == null) return;

        final Profile profile = this.getProfile(player);
        for (DamagingSource source : this.getHandlers(profile, DamagingSource.class)) {
            source.process(profile, event.getFinalDamage());
        }
    });

    public DamagingSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.DAMAGING, manager);
    }

    // The attacking player, either directly or as the shooter of a projectile
    private Player resolvePlayer(Entity entity) {
        if (entity instanceof Player) {
            return (Player) entity;
        }
        // Example: an arrow shot by a player resolves to that player, while one shot by a skeleton
        // falls through to null.
        if (entity instanceof Projectile) {
            ProjectileSource shooter = ((Projectile) entity).getShooter();
            if (shooter instanceof Player) {
                return (Player) shooter;
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

/*
 * Feeds kills of ordinary entities to the kill experience sources. At MONITOR priority, an
 * uncancelled death with a player killer passes the dead entity to every KillEntitySource handler
 * of that killer's profile. Entities carrying the mythic mob type key are skipped, so each kill
 * reaches either this listener or the mythic one, not both.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.KillEntitySource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Inbound bukkit listener that forwards entity deaths to {@link KillEntitySource} handlers.
 */
public class KillEntitySourceListener extends ExperienceSourceListener {

    private SingleSubscription<EntityDeathEvent> listener = Events.subscribe(EntityDeathEvent.class, EventPriority.MONITOR).handler(event -> {
        if (event.isCancelled()) return;

        LivingEntity entity = event.getEntity();
        // getKiller is null when no player is credited with the kill, and then no handler is
        // called.
        Player player = entity.getKiller();
        if (player == null) return;

        // Mythic mobs are left to KillMythicMobSourceListener
        if (entity.getPersistentDataContainer().has(MobKeys.TYPE)) return;

        Profile profile = this.getProfile(player);
        for (KillEntitySource source : this.getHandlers(profile, KillEntitySource.class)) {
            source.process(profile, entity);
        }
    });

    public KillEntitySourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.KILL_ENTITY, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

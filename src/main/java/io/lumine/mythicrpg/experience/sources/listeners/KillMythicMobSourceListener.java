package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.KillMythicMobSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Inbound listener that forwards MythicMobs deaths caused by a player to {@link KillMythicMobSource} handlers.
 */
public class KillMythicMobSourceListener extends ExperienceSourceListener {

    /**
     * Feeds MythicMobs kills to the mythic kill experience sources. On each MythicMobDeathEvent
     * whose killer is a player, the ActiveMob is passed to every KillMythicMobSource handler of
     * that player's profile. The plain kill listener skips these mobs, so this is the only route
     * they take.
     */
    private SingleSubscription<MythicMobDeathEvent> listener = Events.subscribe(MythicMobDeathEvent.class).handler(event -> {
        // No cancellation is checked; any delivered death with a player killer counts.
        ActiveMob entity = event.getMob();
        LivingEntity killer = event.getKiller();
        // A mob or other non-player killer reaches no handler.
        if (killer == null || !(killer instanceof Player)) return;

        Profile profile = this.getProfile((Player)killer);
        for (KillMythicMobSource source : this.getHandlers(profile, KillMythicMobSource.class)) {
            // Handlers get the ActiveMob rather than the Bukkit entity.
            source.process(profile, entity);
        }
    });

    public KillMythicMobSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.KILL_MYTHIC, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}

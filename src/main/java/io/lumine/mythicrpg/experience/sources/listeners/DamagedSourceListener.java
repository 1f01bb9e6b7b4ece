/*
 * Feeds damage taken to the damaged experience sources. Each uncancelled hit on a player passes
 * the damage left after Bukkit's modifiers to every DamagedSource handler of that player's
 * profile.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.DamagedSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Inbound bukkit listener that forwards damage taken by the player to {@link DamagedSource} handlers.
 */
public class DamagedSourceListener extends ExperienceSourceListener {

    /**
     * Registered when the listener is constructed; damage to non-player entities is ignored.
     */
    private SingleSubscription<EntityDamageEvent> listener = Events.subscribe(EntityDamageEvent.class).handler(event -> {
        if (event.isCancelled()) return;

        Entity entity = event.getEntity();
        if (entity instanceof Player) {
            Player player = (Player) entity;
            Profile profile = this.getProfile(player);
            for (DamagedSource source : this.getHandlers(profile, DamagedSource.class)) {
                // getFinalDamage is the damage after armor and other modifiers, read again for
                // each handler, so every handler sees the same value.
                source.process(profile, event.getFinalDamage());
            }
        }
    });

    public DamagedSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.DAMAGED, manager);
    }

    @Override
    public void close() throws Exception {
        // Ends the subscription and drops the reference to it.
        this.listener.terminate();
        this.listener = null;
    }

}

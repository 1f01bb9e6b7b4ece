/*
 * Awards experience when a player picks up a vanilla experience orb. The subscription is created
 * during construction. For each pickup event that is not cancelled, the player's profile is
 * resolved, the orb's experience value is read, and that value is passed to every VanillaSource
 * handler for the profile. Closing ends the subscription.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import com.destroystokyo.paper.event.player.PlayerPickupExperienceEvent;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.VanillaSource;
import io.lumine.mythicrpg.profiles.Profile;

public class VanillaSourceListener extends ExperienceSourceListener {
    private SingleSubscription<PlayerPickupExperienceEvent> listener = Events.subscribe(PlayerPickupExperienceEvent.class)
            .handler(event -> {
                // A pickup that was already cancelled is skipped, so orbs the player never
                // actually collects give no experience.
                if (event.isCancelled()) return;
                Profile profile = getProfile(event.getPlayer());
                // The orb value is read once and shared, so two handlers on an orb worth 7 each
                // receive 7.
                int amount = event.getExperienceOrb().getExperience();
                for (VanillaSource handler : getHandlers(profile, VanillaSource.class)) {
                    handler.process(profile, amount);
                }
            });

    public VanillaSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.VANILLA, manager);
    }

    @Override
    public void close() throws Exception {
        // After termination the field is null, so a second close call would throw a
        // NullPointerException.
        listener.terminate();
        listener = null;
    }
}

/*
 * Preloads a player's RPG profile during Paper's connection configuration phase, before the player
 * joins the world. register subscribes a single handler bound to the ProfileManager. The handler
 * asks the manager for a pending profile and stores it under the player's UUID. It disconnects the
 * player with a fixed message when the profile lacks an id or name, when no profile comes back, or
 * when loading throws.
 */
package io.lumine.mythicrpg.profiles;

import com.destroystokyo.paper.profile.PlayerProfile;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.papermc.paper.connection.PlayerConfigurationConnection;
import io.papermc.paper.event.connection.configuration.AsyncPlayerConnectionConfigureEvent;

import java.util.UUID;

import net.kyori.adventure.text.Component;

public final class PaperConfigurationPhaseProfileLoader {

    private static final Component PROFILE_LOAD_FAILURE = Component.text("Unable to load your RPG profile.");

    private final ProfileManager manager;

    private PaperConfigurationPhaseProfileLoader(ProfileManager manager) {
        this.manager = manager;
    }

    public static void register(ProfileManager manager) {
        new PaperConfigurationPhaseProfileLoader(manager).register();
    }

    private void register() {
        // bindWith(manager) ties the subscription to the manager's lifecycle, so the handler is
        // closed together with it.
        Events.subscribe(AsyncPlayerConnectionConfigureEvent.class)
                .handler(this::handleConfigurationState)
                .bindWith(manager);
    }

    private void handleConfigurationState(AsyncPlayerConnectionConfigureEvent event) {
        PlayerConfigurationConnection connection = event.getConnection();
        PlayerProfile paperProfile = connection.getProfile();
        UUID uuid = paperProfile.getId();
        String name = paperProfile.getName();
        if (uuid == null || name == null) {
            connection.disconnect(PROFILE_LOAD_FAILURE);
            return;
        }
        try {
            var pendingProfile = manager.preloadConfigurationProfile(uuid, name);
            if (pendingProfile.isEmpty()) {
                connection.disconnect(PROFILE_LOAD_FAILURE);
                return;
            }
            manager.storePendingProfile(uuid, pendingProfile.get());
        } catch (Exception ex) {
            Log.severe("Failed to preload RPG profile for " + name, ex);
            connection.disconnect(PROFILE_LOAD_FAILURE);
        }
    }
}

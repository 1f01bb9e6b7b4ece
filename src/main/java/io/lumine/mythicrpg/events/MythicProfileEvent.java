/*
 * Gives every profile event the player and profile it concerns, both fixed at construction.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Base of the events about one player's profile. Each subclass declares its own handler list. The
 * event is marked async when it is built off the server's main thread.
 */
public abstract class MythicProfileEvent extends Event {

    private final Player player;
    private final Profile profile;

    public MythicProfileEvent(Player player, Profile profile) {
        // Bukkit's event dispatch rejects an event whose async flag does not match the firing
        // thread, so the event must be fired on the thread that built it.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.profile = profile;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Profile getProfile() {
        return this.profile;
    }
}

/*
 * Adds Bukkit's cancel flag to the profile event base; the flag starts false and only listeners
 * change it.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * A profile event that listeners can cancel; the code that fires it checks isCancelled afterwards.
 */
public abstract class MythicCancellableProfileEvent extends MythicProfileEvent implements Cancellable {

    /**
     * Not cancelled until a listener sets it.
     */
    private boolean cancelled = false;

    public MythicCancellableProfileEvent(Player player, Profile profile) {
        super(player, profile);
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

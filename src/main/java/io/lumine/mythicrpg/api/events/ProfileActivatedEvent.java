/*
 * A Bukkit player event carrying the UUID of the profile that became active for a player. Unlike
 * PlayerDataLoadedEvent, getProfileId returns the UUID directly, without an Optional wrapper.
 */
package io.lumine.mythicrpg.api.events;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class ProfileActivatedEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID profileId;

    public ProfileActivatedEvent(Player player, UUID profileId) {
        super(player);
        this.profileId = profileId;
    }

    public UUID getProfileId() {
        return profileId;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

}

/*
 * A Bukkit player event carrying the profile id that is active once a player's data has loaded;
 * the id may be null.
 */
package io.lumine.mythicrpg.api.events;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerDataLoadedEvent extends PlayerEvent {

    /**
     * Bukkit finds this event's listeners through this static list, which getHandlers and
     * getHandlerList both return.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID activeProfileId;

    public PlayerDataLoadedEvent(Player who, UUID activeProfileId) {
        super(who);
        this.activeProfileId = activeProfileId;
    }

    /**
     * Wrapping in Optional lets listeners tell whether any profile was active.
     */
    public Optional<UUID> getActiveProfileId() {
        return Optional.ofNullable(activeProfileId);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
    
}

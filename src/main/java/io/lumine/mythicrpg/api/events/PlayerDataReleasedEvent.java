/*
 * A Bukkit event carrying just a player UUID for when that player's data is released.
 */
package io.lumine.mythicrpg.api.events;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerDataReleasedEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID playerId;

    public PlayerDataReleasedEvent(UUID playerId) {
        // Passing true marks the event asynchronous; Bukkit refuses to fire async events from the
        // main server thread.
        super(true);
        this.playerId = playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() { 
        return HANDLERS; 
    }

}

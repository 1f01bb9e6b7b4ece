/*
 * Cancellable Bukkit event that describes a profile moving between two waystones, with the source
 * and destination stored as passed in. It uses the same static HandlerList pattern as the other
 * waystone events.
 */
package io.lumine.mythicrpg.waypoints.events;

import io.lumine.mythicrpg.events.MythicCancellableProfileEvent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.waypoints.Waystone;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player teleports from one waystone to another.
 */
public class MythicWaystoneTeleportEvent extends MythicCancellableProfileEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Waystone source;
    private final Waystone destination;

    /**
     * Neither waystone is checked here, so source and destination may be the same object, or null,
     * if a caller passes them that way.
     */
    public MythicWaystoneTeleportEvent(Player player, Profile profile,
                                       Waystone source, Waystone destination) {
        super(player, profile);
        this.source = source;
        this.destination = destination;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    @SuppressWarnings("unused")
    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Waystone getSource() {
        return source;
    }

    public Waystone getDestination() {
        return destination;
    }
}

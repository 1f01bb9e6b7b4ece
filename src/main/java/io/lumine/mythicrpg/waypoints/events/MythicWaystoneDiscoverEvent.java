/*
 * Bukkit event that carries the waystone a player's profile has just discovered, built on the
 * plugin's cancellable profile event base. All instances share one static HandlerList.
 */
package io.lumine.mythicrpg.waypoints.events;

import io.lumine.mythicrpg.events.MythicCancellableProfileEvent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.waypoints.Waystone;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when a waystone is discovered by a profile.
 */
public class MythicWaystoneDiscoverEvent extends MythicCancellableProfileEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Waystone waystone;

    public MythicWaystoneDiscoverEvent(Player player, Profile profile, Waystone waystone) {
        super(player, profile);
        this.waystone = waystone;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit finds this static accessor by reflection when listeners register for the event, so it
     * is needed even though nothing here calls it.
     */
    @SuppressWarnings("unused")
    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Waystone getWaystone() {
        return waystone;
    }
}

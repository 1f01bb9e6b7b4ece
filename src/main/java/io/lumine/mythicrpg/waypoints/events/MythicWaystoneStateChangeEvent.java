/*
 * Bukkit event that reports a waystone going from one WaystoneState to another for a given player
 * and profile. It extends the non-cancellable profile event base, so it has no cancel flag and
 * only passes the transition to listeners. Like the other waystone events, it keeps one static
 * HandlerList shared by every instance.
 */
package io.lumine.mythicrpg.waypoints.events;

import io.lumine.mythicrpg.events.MythicProfileEvent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.waypoints.Waystone;
import io.lumine.mythicrpg.waypoints.WaystoneState;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when the state of a waystone changes for a specific
 * player's profile.
 */
public class MythicWaystoneStateChangeEvent extends MythicProfileEvent {
    /**
     * There is one list per event class: getHandlers and the static getHandlerList must return
     * this same object, or registered listeners would not be reached.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Waystone waystone;
    private final WaystoneState previousState;
    private final WaystoneState newState;

    public MythicWaystoneStateChangeEvent(Player player, Profile profile,
                                          Waystone waystone,
                                          WaystoneState previousState,
                                          WaystoneState newState) {
        super(player, profile);
        this.waystone = waystone;
        // Both states are stored as given, and nothing here checks that they differ or are
        // non-null.
        this.previousState = previousState;
        this.newState = newState;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    @SuppressWarnings("unused")
    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Waystone getWaystone() {
        return waystone;
    }

    public WaystoneState getPreviousState() {
        return previousState;
    }

    public WaystoneState getNewState() {
        return newState;
    }
}

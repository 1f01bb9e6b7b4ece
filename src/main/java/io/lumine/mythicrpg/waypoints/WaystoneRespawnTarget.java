/*
 * Wraps a Waystone as a RespawnTarget: the id and location come straight from the waystone, the
 * kind is always WAYSTONE, and getWaystone hands back the wrapped instance.
 */
package io.lumine.mythicrpg.waypoints;

import java.util.Optional;

import org.bukkit.Location;

/**
 * {@link RespawnTarget} adapter for a {@link Waystone}.
 */
public final class WaystoneRespawnTarget implements RespawnTarget {

    private final Waystone waystone;

    public WaystoneRespawnTarget(Waystone waystone) {
        this.waystone = waystone;
    }

    public Waystone getWaystone() {
        return this.waystone;
    }

    @Override
    public String getId() {
        return this.waystone.getId();
    }

    @Override
    public Optional<Location> resolveLocation() {
        return this.waystone.resolveLocation();
    }

    @Override
    public RespawnTargetKind getKind() {
        return RespawnTargetKind.WAYSTONE;
    }
}

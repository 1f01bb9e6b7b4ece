/*
 * Keeps one waystone's configured data as fixed values: coordinates, world name, networks,
 * per-state settings and teleport conditions. It resolves that data against the live server only
 * when asked. Every collection is copied in the constructor, so later changes to the caller's
 * lists or map do not reach the waystone, and null collections become empty ones. The world is
 * looked up by name on each call, so a waystone whose world is not loaded still exists and simply
 * has no location. Teleport conditions are handed to DeathRuleConditionEvaluator together with the
 * profile.
 */
package io.lumine.mythicrpg.waypoints;

import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythicrpg.death.DeathRuleConditionEvaluator;
import io.lumine.mythicrpg.profiles.Profile;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;

/**
 * One waystone as read by {@link WaystoneLoader}: where it stands, which networks it joins, the
 * mob shown for each state and who may teleport to it. Immutable.
 */
@Getter
public class Waystone {

    private final String id;
    private final String displayName;
    private final Material icon;
    private final String worldName;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    /** Network names, matched exactly and with case. */
    private final List<String> networks;
    private final boolean respawnable;
    /** Null when no permission is required. */
    private final String permission;
    /**
     * Keyed in enum order. When no states were given the map is empty, and getStateConfig then
     * returns null for every state.
     */
    private final Map<WaystoneState, WaystoneStateConfig> states;
    private final List<SkillCondition> teleportConditions;
    /**
     * The condition lines as written, held separately from the parsed teleportConditions list.
     */
    private final List<String> rawTeleportConditions;
    private final File sourceFile;

    public Waystone(String id, String displayName, Material icon, String worldName,
                    double x, double y, double z, float yaw, float pitch,
                    List<String> networks, boolean respawnable, String permission,
                    Map<WaystoneState, WaystoneStateConfig> states,
                    List<SkillCondition> teleportConditions, List<String> rawTeleportConditions,
                    File sourceFile) {
        this.id = id;
        this.displayName = displayName;
        this.icon = icon;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.networks = networks == null ? Collections.emptyList() : List.copyOf(networks);
        this.respawnable = respawnable;
        this.permission = permission;
        // The empty case is branched off first because new EnumMap<>(map) throws
        // IllegalArgumentException when the source is an empty map that is not itself an EnumMap.
        this.states = states == null || states.isEmpty()
                ? Collections.emptyMap()
                : Collections.unmodifiableMap(new EnumMap<>(states));
        this.teleportConditions = teleportConditions == null ? Collections.emptyList() : List.copyOf(teleportConditions);
        this.rawTeleportConditions = rawTeleportConditions == null ? Collections.emptyList() : List.copyOf(rawTeleportConditions);
        this.sourceFile = sourceFile;
    }

    /**
     * The block for one state, or null when the waystone declares none for it.
     */
    public WaystoneStateConfig getStateConfig(WaystoneState state) {
        return state == null ? null : this.states.get(state);
    }

    /**
     * The location in the named world (matched ignoring case), or empty while that world is not
     * loaded.
     */
    public Optional<Location> resolveLocation() {
        // All loaded worlds are scanned rather than looked up by exact name, so that the match can
        // ignore case. A new Location is built on each call, so callers may change the one they
        // get.
        return Bukkit.getWorlds().stream()
                .filter(world -> world.getName().equalsIgnoreCase(this.worldName))
                .findFirst()
                .map(world -> new Location(world, this.x, this.y, this.z, this.yaw, this.pitch));
    }

    /**
     * Squared distance from the stored coordinates; callers compare worlds first. A null location
     * is infinitely far.
     */
    public double squaredDistanceTo(Location location) {
        if (location == null) return Double.POSITIVE_INFINITY;
        // Example: stored (5, 64, 5) and a location at (8, 64, 1) give 3² + 0² + 4² = 25, a
        // distance of 5. The location's world is never looked at.
        double dx = location.getX() - this.x;
        double dy = location.getY() - this.y;
        double dz = location.getZ() - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Whether the two waystones have at least one network in common. A waystone without networks
     * shares none.
     */
    public boolean sharesNetworkWith(Waystone other) {
        if (other == null) return false;
        // Loops over this waystone's networks and checks each with contains on the other's list,
        // stopping at the first shared name. An empty list on either side gives false.
        for (String network : this.networks) {
            if (other.networks.contains(network)) return true;
        }
        return false;
    }

    /**
     * The teleport conditions checked with the profile's player as caster; none means always.
     */
    public boolean matchesTeleportConditions(Profile profile) {
        // Teleport rules are checked with the same evaluator used for death rules, so they are
        // written in the same condition form.
        return DeathRuleConditionEvaluator.evaluate(this.teleportConditions, profile);
    }
}

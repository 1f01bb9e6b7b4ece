/*
 * Holds one respawn point as plain coordinates plus a world name, and turns it into a Location
 * only on request, so the graveyard can exist while its world is unloaded. Selection works through
 * priority, matches and squaredDistanceTo: callers compare worlds, priority and distance
 * themselves. The condition lists are copied at construction, and every field is final.
 */
package io.lumine.mythicrpg.death;

import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.waypoints.RespawnTarget;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * One graveyard as read by {@link GraveyardLoader}: a respawn point with a priority and the
 * conditions a profile must meet to be sent there. Immutable.
 */
@Getter
public class Graveyard implements RespawnTarget {

    private final String id;
    private final String worldName;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    /** Higher wins when several graveyards match. */
    private final int priority;
    private final List<SkillCondition> conditions;
    /**
     * The condition text as written, kept next to the parsed conditions.
     */
    private final List<String> rawConditionLines;
    /** The file it was read from, which the delete command edits. */
    private final File sourceFile;

    public Graveyard(String id, String worldName, double x, double y, double z, float yaw, float pitch,
                     int priority, List<SkillCondition> conditions, List<String> rawConditionLines,
                     File sourceFile) {
        this.id = id;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.priority = priority;
        // List.copyOf copies the list and throws on a null element, so a list containing null
        // fails construction; a null list becomes empty.
        this.conditions = conditions == null ? Collections.emptyList() : List.copyOf(conditions);
        this.rawConditionLines = rawConditionLines == null ? Collections.emptyList() : List.copyOf(rawConditionLines);
        this.sourceFile = sourceFile;
    }

    /**
     * The location in the named world (matched ignoring case), or empty while that world is not
     * loaded.
     */
    @Override
    public Optional<Location> resolveLocation() {
        // Worlds are scanned in server order and the first name match ignoring case wins; the
        // Location is built fresh on each call.
        return Bukkit.getWorlds().stream()
                .filter(world -> world.getName().equalsIgnoreCase(this.worldName))
                .findFirst()
                .map(world -> new Location(world, this.x, this.y, this.z, this.yaw, this.pitch));
    }

    @Override
    public RespawnTargetKind getKind() {
        // Marks this target as a graveyard to code that handles any RespawnTarget.
        return RespawnTargetKind.GRAVEYARD;
    }

    /**
     * The conditions checked with the profile's player as caster, as for the death rules; none
     * means every profile matches.
     */
    public boolean matches(Profile profile) {
        // Evaluated on each call against the profile's current state, so the result can change
        // between deaths.
        return DeathRuleConditionEvaluator.evaluate(this.conditions, profile);
    }

    /**
     * Squared distance from the stored coordinates; callers compare worlds first. A null location
     * is infinitely far.
     */
    public double squaredDistanceTo(Location location) {
        // Infinity keeps a missing location from ever winning a nearest-graveyard comparison.
        if (location == null) return Double.POSITIVE_INFINITY;
        double dx = location.getX() - this.x;
        double dy = location.getY() - this.y;
        double dz = location.getZ() - this.z;
        // The root is not taken, since ordering by squared distance gives the same winner; a point
        // 3, 4, 0 away gives 9 + 16 + 0 = 25.
        return dx * dx + dy * dy + dz * dz;
    }
}

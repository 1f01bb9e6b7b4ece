/*
 * Teleports a player target to a waystone named by placeholder parameters, without opening the
 * waystone menu. After the same player and active-profile checks, it resolves a required
 * destination and an optional source waystone. It then takes one of two paths. With bypass set, it
 * teleports straight to the destination's resolved location through Bukkit. Otherwise it hands the
 * player, profile, source and destination to WaypointManager.teleport, which applies its own
 * gating. Both paths turn a boolean into SUCCESS or CONDITION_FAILED.
 */
package io.lumine.mythicrpg.waypoints.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Forces a teleport to a specific Waystone — bypasses the menu.
 *
 * <pre>
 * WaystoneTeleport{waystone=hub_spawn} @PIR{r=5}
 * WaystoneTeleport{waystone=outlands;source=origin;bypass=false} @PIR{r=5}
 * </pre>
 *
 * Parameters:
 * <ul>
 *   <li>{@code waystone} / {@code w} / {@code destination} / {@code to} — destination ID (required)</li>
 *   <li>{@code from} / {@code source} / {@code src} — source ID (optional)</li>
 *   <li>{@code bypass} / {@code force} — if true, skip source/discovery checks; just teleport.
 *       Default false.</li>
 * </ul>
 */
@MythicMechanic(name = "waystoneTeleport",
        aliases = "teleportToWaystone",
        description = "Teleports the target player to the given waystone (skips menu)")
public class WaystoneTeleportMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    private final PlaceholderString destinationId;
    private final PlaceholderString sourceId;
    /**
     * Read once at load with Boolean.parseBoolean, so only a case-insensitive "true" enables it.
     * Unlike the ids, this flag is never evaluated per cast.
     */
    private final boolean bypassChecks;

    public WaystoneTeleportMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        this.destinationId = mlc.getPlaceholderString(new String[]{"waystone", "w", "destination", "to"}, "", new String[0]);
        // An empty default means no source waystone is passed to the manager.
        this.sourceId      = mlc.getPlaceholderString(new String[]{"from", "source", "src"}, "", new String[0]);
        this.bypassChecks  = Boolean.parseBoolean(mlc.getString(new String[]{"bypass", "force"}, "false", new String[0]));
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = wrapper.getActiveProfile().get();

        WaypointManager manager = getRPG().getWaypointManager();
        if (manager == null) return SkillResult.ERROR;

        String destStr = this.destinationId.get(data, target);
        // A destination that is blank after placeholder resolution, or an id the manager cannot
        // find, counts as a configuration error.
        if (destStr == null || destStr.isBlank()) return SkillResult.INVALID_CONFIG;
        Optional<Waystone> maybeDest = manager.getById(destStr);
        if (maybeDest.isEmpty()) return SkillResult.INVALID_CONFIG;
        Waystone dest = maybeDest.get();

        String srcStr = this.sourceId.get(data, target);
        // An unknown source id is not an error. An empty lookup leads to null being passed,
        // exactly as when no source was configured.
        Optional<Waystone> maybeSrc = (srcStr == null || srcStr.isBlank())
                ? Optional.empty()
                : manager.getById(srcStr);

        // This cast relies on the isPlayer check at the top of the method.
        Player bukkitPlayer = (Player) target.getBukkitEntity();

        // In bypass mode the profile and source are resolved but never consulted.
        if (this.bypassChecks) {
            // Direct teleport — skip all gating/UX
            Location loc = dest.resolveLocation().orElse(null);
            // An empty resolveLocation result fails the cast quietly instead of reporting ERROR.
            if (loc == null) return SkillResult.CONDITION_FAILED;
            // Bukkit's Player.teleport returns false when the teleport does not happen, for
            // example when it is cancelled.
            return bukkitPlayer.teleport(loc) ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
        }

        // The source may be null here, meaning no origin waystone.
        return manager.teleport(bukkitPlayer, profile, maybeSrc.orElse(null), dest)
                ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    /**
     * SYNC_ONLY keeps teleports and profile access on the main thread.
     */
    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() { return ThreadSafetyLevel.SYNC_ONLY; }
    @Override
    public boolean getTargetsSpectators() { return true; }
    @Override
    public boolean getTargetsCreatives()  { return true; }
}

/*
 * A targeted mechanic that records a waystone state on a player's active profile. The constructor
 * reads the waystone id and state name once, when the mechanic loads. castAtEntity evaluates both
 * against each cast's data and target, so placeholders can resolve differently per player. The
 * checks run in a fixed order: the target and its profile, then the parameters, then the manager
 * and the waystone lookup. Each check fails with its own SkillResult before
 * WaypointManager.setState is called.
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
import io.lumine.mythicrpg.waypoints.WaystoneState;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Sets the state of a Waystone on the target player's profile.
 *
 * <pre>
 * WaystoneSetState{waystone=hub_spawn;state=discovered} @PIR{r=5}
 * </pre>
 */
@MythicMechanic(name = "waystoneSetState",
        description = "Sets the target player's state for the given waystone")
public class WaystoneSetStateMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    /**
     * The default is empty, and an id that resolves to blank makes the cast fail with
     * INVALID_CONFIG.
     */
    private final PlaceholderString waystoneId;
    /**
     * Defaults to DISCOVERED when no state key is given. The resolved text goes through
     * WaystoneState.parse, and an empty result aborts the cast as INVALID_CONFIG.
     */
    private final PlaceholderString stateStr;

    public WaystoneSetStateMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        this.waystoneId = mlc.getPlaceholderString(new String[]{"waystone", "w", "id"}, "", new String[0]);
        this.stateStr   = mlc.getPlaceholderString(new String[]{"state", "s"}, "DISCOVERED", new String[0]);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Non-player targets are rejected here, so the cast to Player at the end is only reached
        // for players.
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = wrapper.getActiveProfile().get();

        String id = this.waystoneId.get(data, target);
        Optional<WaystoneState> maybeState = WaystoneState.parse(this.stateStr.get(data, target));
        // Parameters are checked only after the profile, so a player without an active profile
        // gets INVALID_TARGET even when the configuration is also bad.
        if (id == null || id.isBlank() || maybeState.isEmpty()) return SkillResult.INVALID_CONFIG;

        WaypointManager manager = getRPG().getWaypointManager();
        if (manager == null) return SkillResult.ERROR;
        Optional<Waystone> maybe = manager.getById(id);
        if (maybe.isEmpty()) return SkillResult.INVALID_CONFIG;

        // The trailing false is passed straight to setState, which decides what it means. A false
        // return becomes CONDITION_FAILED rather than ERROR.
        return manager.setState((Player) target.getBukkitEntity(), profile, maybe.get(), maybeState.get(), false)
                ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    /**
     * SYNC_ONLY keeps the profile and Bukkit player access on the main thread.
     */
    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() { return ThreadSafetyLevel.SYNC_ONLY; }
    /**
     * Spectator and creative players stay valid targets, here and in the next override.
     */
    @Override
    public boolean getTargetsSpectators() { return true; }
    @Override
    public boolean getTargetsCreatives()  { return true; }
}

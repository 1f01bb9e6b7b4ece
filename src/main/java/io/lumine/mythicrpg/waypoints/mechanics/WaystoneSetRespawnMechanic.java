/*
 * Skill mechanic that binds the target player's active profile to a waystone for respawning.
 * castAtEntity resolves the active profile and the placeholder id, looks the waystone up through
 * the waypoint manager, and checks isRespawnable before calling setRespawnWaystone. Only a known,
 * respawnable waystone reaches the manager from here, while the clear mechanic passes null through
 * the same call.
 */
package io.lumine.mythicrpg.waypoints.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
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

/**
 * <b>[MYTHICRPG] setWaystoneRespawn / waystoneSetRespawn (Targeted)</b>
 * Binds the target player's respawn point to a waystone by id.
 * <p>
 * Config-line usage:
 * <pre>{@code
 *   setWaystoneRespawn{waystone=drowned_tavern_wing_bridge}
 * }</pre>
 * <p>
 * Returns INVALID_CONFIG if the waystone id does not exist, and
 * CONDITION_FAILED if the waystone exists but is not marked
 * respawnable.
 */
@SuppressWarnings("unused")
@MythicMechanic(
    name = "waystoneSetRespawn",
    aliases = {"setWaystoneRespawn"},
    description = "Binds the target player's respawn point to the given waystone"
)
public class WaystoneSetRespawnMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    private final PlaceholderString waystoneId;

    public WaystoneSetRespawnMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The keys waystone, w and id are accepted with an empty default, so a line without one
        // fails with INVALID_CONFIG.
        this.waystoneId = mlc.getPlaceholderString(new String[] { "waystone", "w", "id" }, "", new String[] {});
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        // A player without a wrapper or active profile is an invalid target, and this is checked
        // before the id.
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = wrapper.getActiveProfile().get();

        String id = waystoneId.get(data, target);
        // The id is resolved per cast, and a blank or null result counts as missing.
        if (id == null || id.isBlank()) return SkillResult.INVALID_CONFIG;

        WaypointManager manager = getRPG().getWaypointManager();
        if (manager == null) return SkillResult.ERROR;

        Optional<Waystone> maybe = manager.getById(id);
        // An unknown id is a config error and is told apart from the respawnable check below.
        if (maybe.isEmpty()) return SkillResult.INVALID_CONFIG;
        // A waystone that exists but is not respawnable gives CONDITION_FAILED, and
        // setRespawnWaystone is never called for it.
        if (!maybe.get().isRespawnable()) return SkillResult.CONDITION_FAILED;

        // The waystone passed here is the same one that just passed the isRespawnable check.
        manager.setRespawnWaystone(profile, maybe.get());
        // SUCCESS means the manager accepted the binding call, not that the player has respawned
        // there.
        return SkillResult.SUCCESS;
    }

    @Override
    public io.lumine.mythic.api.skills.ThreadSafetyLevel getThreadSafetyLevel() {
        // SYNC_ONLY keeps the profile change on the main thread.
        return io.lumine.mythic.api.skills.ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}

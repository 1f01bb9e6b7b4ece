/*
 * Skill mechanic that removes the waystone respawn binding from the target player's active
 * profile. castAtEntity resolves the player, then the active profile through the profile manager,
 * then the waypoint manager, and passes null to setRespawnWaystone to unbind. It reads no options
 * from the config line.
 */
package io.lumine.mythicrpg.waypoints.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.waypoints.WaypointManager;

/**
 * <b>[MYTHICRPG] clearWaystoneRespawn / waystoneClearRespawn (Targeted)</b>
 * Clears any bound waystone respawn point for the target player profile.
 */
@MythicMechanic(
    name = "waystoneClearRespawn",
    aliases = {"clearWaystoneRespawn"},
    description = "Unbinds the target player's waystone respawn point"
)
public class WaystoneClearRespawnMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    public WaystoneClearRespawnMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Non-players are rejected before any lookup because the profile lookup below takes a
        // Player.
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        // A player with no wrapper or no active profile counts as an invalid target, not an error.
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = wrapper.getActiveProfile().get();

        WaypointManager manager = getRPG().getWaypointManager();
        if (manager == null) return SkillResult.ERROR;
        // Null means no respawn waystone. SUCCESS follows whether or not a waystone was bound
        // before.
        manager.setRespawnWaystone(profile, null);
        return SkillResult.SUCCESS;
    }

    @Override
    public io.lumine.mythic.api.skills.ThreadSafetyLevel getThreadSafetyLevel() {
        // SYNC_ONLY keeps the cast on the main server thread, where profile and waypoint state
        // change.
        return io.lumine.mythic.api.skills.ThreadSafetyLevel.SYNC_ONLY;
    }

    // Spectator and creative players are valid targets too.
    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}

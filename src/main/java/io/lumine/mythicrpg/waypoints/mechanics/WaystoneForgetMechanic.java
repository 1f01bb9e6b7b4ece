/*
 * Skill mechanic that removes a configured waystone from the target player's active profile. It
 * follows the same lookup chain as the discover mechanic (player, active profile, placeholder id,
 * waypoint manager, then the waystone by id) and returns on the first step that fails. The boolean
 * returned by the manager's forget call becomes SUCCESS or CONDITION_FAILED.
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

import org.bukkit.entity.Player;

/**
 * <b>[MYTHICRPG] forgetWaystone / waystoneForget (Targeted)</b>
 * Removes a discovered waystone for the target player's profile.
 */
@MythicMechanic(
    name = "waystoneForget",
    aliases = {"forgetWaystone"},
    description = "Marks the target player as having forgotten the given waystone"
)
public class WaystoneForgetMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    private final PlaceholderString waystoneId;

    public WaystoneForgetMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The keys waystone, w and id are accepted with an empty default, so a line without one
        // always fails with INVALID_CONFIG.
        this.waystoneId = mlc.getPlaceholderString(new String[] { "waystone", "w", "id" }, "", new String[] {});
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        // The profile is checked before the id, so a player without an active profile gets
        // INVALID_TARGET even if the config is also bad.
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = wrapper.getActiveProfile().get();

        String id = waystoneId.get(data, target);
        // A placeholder that resolves to whitespace counts as missing, just like an absent key.
        if (id == null || id.isBlank()) return SkillResult.INVALID_CONFIG;

        WaypointManager manager = getRPG().getWaypointManager();
        if (manager == null) return SkillResult.ERROR;

        Optional<Waystone> maybe = manager.getById(id);
        // Unknown ids stop here, so forget is only ever called with a registered waystone.
        if (maybe.isEmpty()) return SkillResult.INVALID_CONFIG;

        // The cast to Player relies on the isPlayer check at the top of the method.
        boolean removed = manager.forget((Player) target.getBukkitEntity(), profile, maybe.get());
        // A false result, for example when forget reports no removal, maps to CONDITION_FAILED.
        return removed ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    @Override
    public io.lumine.mythic.api.skills.ThreadSafetyLevel getThreadSafetyLevel() {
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

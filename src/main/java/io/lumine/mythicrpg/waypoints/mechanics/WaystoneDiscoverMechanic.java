/*
 * Skill mechanic that marks a configured waystone as discovered on the target player's active
 * profile. The id is parsed once at load as a placeholder string and resolved on every cast, then
 * looked up through the waypoint manager before discover is called. The checks run in a fixed
 * order (player, active profile, id, manager, waystone), and the first one that fails decides the
 * SkillResult.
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
 * <b>[MYTHICRPG] discoverWaystone / waystoneDiscover (Targeted)</b>
 * Marks a waystone as discovered for the target player's profile.
 * <p>
 * Config-line usage:
 * <pre>{@code
 *   discoverWaystone{waystone=obsidian_tower_foyer}
 * }</pre>
 */
@SuppressWarnings("unused")
@MythicMechanic(
    name = "waystoneDiscover",
    aliases = {"discoverWaystone"},
    description = "Marks the target player as having discovered the given waystone"
)
public class WaystoneDiscoverMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    private final PlaceholderString waystoneId;

    public WaystoneDiscoverMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The keys waystone, w and id are accepted. The default is empty, which castAtEntity
        // rejects with INVALID_CONFIG.
        this.waystoneId = mlc.getPlaceholderString(new String[] { "waystone", "w", "id" }, "", new String[] {});
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = wrapper.getActiveProfile().get();

        // The id is resolved per cast against the skill data and target, so a placeholder can
        // yield a different id each time.
        String id = waystoneId.get(data, target);
        if (id == null || id.isBlank()) return SkillResult.INVALID_CONFIG;

        WaypointManager manager = getRPG().getWaypointManager();
        if (manager == null) return SkillResult.ERROR;

        Optional<Waystone> maybe = manager.getById(id);
        // An id that names no waystone is treated as a configuration error, not a target problem.
        if (maybe.isEmpty()) return SkillResult.INVALID_CONFIG;

        // The Bukkit entity can be cast to Player because of the isPlayer check above. A false
        // result from discover becomes CONDITION_FAILED rather than SUCCESS.
        boolean fresh = manager.discover((Player) target.getBukkitEntity(), profile, maybe.get());
        return fresh ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    @Override
    public io.lumine.mythic.api.skills.ThreadSafetyLevel getThreadSafetyLevel() {
        // SYNC_ONLY confines the cast to the main thread, as the other waystone mechanics do.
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

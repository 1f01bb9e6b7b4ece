/*
 * Skill mechanic that forces a configured waystone hidden for one target player, whatever the
 * waystone's normal state. Unlike the discover and respawn mechanics it involves no profile: it
 * passes the player and the resolved id string straight to overrideHide on the waypoint manager's
 * state applier, with no waystone lookup.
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
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.waypoints.WaypointManager;

/**
 * <b>[MYTHICRPG] hideWaystoneFromPlayer / waystoneHide (Targeted)</b>
 * Forces a waystone to be hidden from the target player.
 */
@MythicMechanic(
    name = "waystoneHide",
    aliases = {"hideWaystoneFromPlayer"},
    description = "Forces a waystone to be hidden from the target player regardless of state"
)
public class WaystoneHideMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    private final PlaceholderString waystoneId;

    public WaystoneHideMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The keys waystone, w and id are accepted. An empty default makes a line without an id
        // fail at cast time.
        this.waystoneId = mlc.getPlaceholderString(new String[] { "waystone", "w", "id" }, "", new String[] {});
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        // The id is resolved on each cast, so placeholders can choose the waystone from the skill
        // data or target.
        String id = waystoneId.get(data, target);
        if (id == null || id.isBlank()) return SkillResult.INVALID_CONFIG;

        WaypointManager manager = getRPG().getWaypointManager();
        // Without a waypoint manager there is no state applier to reach, so the cast reports
        // ERROR.
        if (manager == null) return SkillResult.ERROR;

        // Only the player and the raw id are passed. The applier decides how the hide override is
        // stored and shown.
        manager.getStateApplier().overrideHide(
            (org.bukkit.entity.Player) target.getBukkitEntity(),
            id
        );
        // SUCCESS is returned as soon as overrideHide returns.
        return SkillResult.SUCCESS;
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

/*
 * Skill mechanic that forces a configured waystone visible to one target player through
 * overrideReveal on the waypoint manager's state applier, whatever the waystone's normal state. It
 * mirrors the hide mechanic: there is no profile or waystone lookup, only the player and the
 * resolved id string.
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
 * <b>[MYTHICRPG] revealWaystoneToPlayer / waystoneReveal (Targeted)</b>
 * Forces a waystone to be revealed to the target player.
 */
@MythicMechanic(
    name = "waystoneReveal",
    aliases = {"revealWaystoneToPlayer"},
    description = "Forces a waystone to be visible to the target player regardless of state"
)
public class WaystoneRevealMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    private final PlaceholderString waystoneId;

    public WaystoneRevealMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The keys waystone, w and id are accepted. An empty default makes a line without an id
        // fail at cast time.
        this.waystoneId = mlc.getPlaceholderString(new String[] { "waystone", "w", "id" }, "", new String[] {});
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        String id = waystoneId.get(data, target);
        // A missing or blank id is a config error. The id gets no further check before it reaches
        // the applier.
        if (id == null || id.isBlank()) return SkillResult.INVALID_CONFIG;

        WaypointManager manager = getRPG().getWaypointManager();
        // Without a waypoint manager the state applier cannot be reached, so the cast reports
        // ERROR.
        if (manager == null) return SkillResult.ERROR;

        // The Bukkit entity can be cast to Player because of the isPlayer check at the top.
        manager.getStateApplier().overrideReveal(
            (org.bukkit.entity.Player) target.getBukkitEntity(),
            id
        );
        // SUCCESS is returned once overrideReveal returns, with no result from the applier to
        // inspect.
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

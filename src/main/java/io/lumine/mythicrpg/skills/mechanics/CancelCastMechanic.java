/*
 * Cancels the spell a player is currently casting. Both entry points pass the caster or the target
 * to apply, which hands the Bukkit player to the spell cast manager with the CANCELLED reason and
 * the configured force flag. The manager's boolean decides the result, so a player with nothing to
 * cancel yields CONDITION_FAILED rather than SUCCESS.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.casting.SpellCastCancelReason;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import org.bukkit.entity.Player;

@MythicMechanic(
        name = "cancelCast",
        aliases = "cancelSpellCast",
        description = "Cancels the target player's active spell cast"
)
public class CancelCastMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    private final boolean force;

    public CancelCastMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        // Unlike the force flag of interruptCast, this one defaults to true. Any value other than
        // a case-insensitive "true" parses as false, so "yes" gives false.
        this.force = Boolean.parseBoolean(mlc.getString(new String[]{"force", "f"}, "true"));
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        return apply(data.getCaster().getEntity());
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        return apply(target);
    }

    private SkillResult apply(AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
        // The spell cast manager works on Bukkit players, so the adapter is unwrapped here, and
        // the isPlayer check above guarantees the cast succeeds.
        Player player = (Player) target.asPlayer().getBukkitEntity();
        boolean cancelled = getRPG().getProfileManager().getCastingManager().getSpellCastManager()
                .cancel(player, SpellCastCancelReason.CANCELLED, this.force);
        // A false return from the manager is a failed condition, not an invalid target, because
        // the target was a valid player.
        return cancelled ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        return ThreadSafetyLevel.SYNC_ONLY;
    }
}

/*
 * Interrupts casting on any entity. For players, apply asks the spell cast manager to interrupt
 * the current cast with a reason text and the force flag. For every other entity, it looks for the
 * MYTHIC_CAST_AURA aura and strips its stacks. Both entry points go through apply, using the
 * caster when no target is given, and the result is SUCCESS only when something was actually
 * interrupted.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.skills.auras.AuraExecutor;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import org.bukkit.entity.Player;

@MythicMechanic(
    name = "interruptCast",
    aliases = {"interrupt", "interruptSpellCast"},
    description = "Interrupts active spell casts on players or Mythic cast auras on mobs"
)
public class InterruptCastMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    // This is the name of the aura that is checked and cleared on non-player targets.
    private static final String MYTHIC_CAST_AURA = "#casting";

    private final PlaceholderString reason;
    private final boolean force;

    public InterruptCastMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        // The reason defaults to "interrupted" and is evaluated for each target before being
        // passed to the interrupt call.
        this.reason = mlc.getPlaceholderString(new String[]{"reason", "r"}, "interrupted");
        // Only a case-insensitive "true" enables force, and it defaults to false.
        this.force = Boolean.parseBoolean(mlc.getString(new String[]{"force", "f"}, "false"));
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        return apply(data, data.getCaster().getEntity());
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        return apply(data, target);
    }

    private SkillResult apply(SkillMetadata data, AbstractEntity target) {
        // Non-players take the aura path here instead of being rejected with INVALID_TARGET, as
        // the other cast mechanics do.
        if (!target.isPlayer()) {
            return interruptMythicCastAura(target) ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
        }

        Player player = (Player) target.asPlayer().getBukkitEntity();
        // If the reason field is null, this falls back to the same literal as the config default.
        String text = this.reason == null ? "interrupted" : this.reason.get(data, target);
        boolean interrupted = getRPG().getProfileManager().getCastingManager().getSpellCastManager()
                .interrupt(player, text, this.force);
        return interrupted ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    private boolean interruptMythicCastAura(AbstractEntity target) {
        AuraExecutor auraManager = getRPG().getMythic().getSkillManager().getAuraManager();
        // Returning false without touching the auras lets apply report CONDITION_FAILED for a mob
        // that is not casting.
        if (!auraManager.getHasAura(target, MYTHIC_CAST_AURA)) return false;
        // The current stack count is requested for removal, with a floor of 1. For example, 3
        // stacks requests removal of 3, and a reported count of 0 still requests one.
        auraManager.removeAuraStacks(target, MYTHIC_CAST_AURA, Math.max(1, auraManager.getAuraStacks(target, MYTHIC_CAST_AURA)));
        return true;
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

/*
 * Skill mechanic that changes how many ticks remain on the target player's current spell cast. The
 * constructor parses a mode and reads the amount setting in two forms: a duration used by every
 * mode except MULTIPLY, and a plain double used as the MULTIPLY factor. `apply` picks one of them
 * by mode and hands the number and mode to the spell cast manager. The manager's boolean reply
 * decides SUCCESS or CONDITION_FAILED.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.casting.SpellCastManager.CastTimeModification;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import java.util.Locale;

import org.bukkit.entity.Player;

@MythicMechanic(name = "modifyCastTime", aliases = "castTime", description = "Modifies the target player's remaining spell cast time")
public class ModifyCastTimeMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    private final PlaceholderDuration amount;
    private final PlaceholderDouble multiplier;
    private final CastTimeModification mode;

    public ModifyCastTimeMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // A blank or unrecognised mode falls back to ADD instead of failing the load.
        this.mode = parseMode(mlc.getString(new String[]{"mode", "operation", "op", "m"}, "ADD"));
        final String rawAmount = mlc.getString(new String[]{"amount", "duration", "time", "value", "a", "d", "v"}, "0");
        // The multiplier keys share amount, value, a and v with the duration keys, and the default
        // is the raw amount text. So mode=MULTIPLY;amount=0.5 feeds 0.5 to the multiplier. The key
        // m is also listed among the mode aliases.
        final String rawMultiplier = mlc.getString(new String[]{"multiplier", "factor", "amount", "value", "m", "f", "a", "v"}, rawAmount);
        // The ticks flag picks the unit for the amount when it is parsed as a duration: seconds by
        // default, ticks when set to true.
        final DurationUnit defaultUnit = Boolean.parseBoolean(mlc.getString(new String[]{"ticks", "tick", "t"}, "false"))
                ? DurationUnit.TICKS
                : DurationUnit.SECONDS;
        this.amount = mlc.getPlaceholderDuration(new String[]{"amount", "duration", "time", "value", "a", "d", "v"}, defaultUnit, "0");
        // Resolved later with the skill metadata alone, unlike the amount, which is also resolved
        // against the target entity.
        this.multiplier = PlaceholderDouble.of(rawMultiplier);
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
        if (!target.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }
        // The cast manager takes a Bukkit player, so the adapter is unwrapped.
        Player player = (Player) target.asPlayer().getBukkitEntity();
        final double value;
        if (this.mode == CastTimeModification.MULTIPLY) {
            value = this.multiplier.get(data);
        } else {
            // The duration is converted to ticks and floored at zero, so a negative duration
            // reaches the manager as 0. The multiplier branch above has no such floor.
            value = Math.max(0, this.amount.get(PlaceholderContext.builder().meta(data).entity(target).build()).getTicks());
        }
        boolean modified = getRPG().getProfileManager().getCastingManager()
                .getSpellCastManager()
                .modifyRemainingTicks(player, value, this.mode);
        return modified ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    /**
     * Trimmed and uppercased with the root locale, so "multiply " matches MULTIPLY whatever the
     * server locale is.
     */
    private CastTimeModification parseMode(String raw) {
        if (raw == null || raw.isBlank()) {
            return CastTimeModification.ADD;
        }
        try {
            return CastTimeModification.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return CastTimeModification.ADD;
        }
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        return ThreadSafetyLevel.SYNC_ONLY;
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

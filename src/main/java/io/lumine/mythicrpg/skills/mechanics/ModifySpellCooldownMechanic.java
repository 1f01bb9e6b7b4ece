/*
 * Changes how long one named spell stays on cooldown for a player. `cast` applies it to the caster
 * and `castAtEntity` to a targeted entity, and both go through `apply`. The constructor reads the
 * spell name, a duration amount, a multiplier and a mode once, falling back to SET when the mode
 * is not recognised. At cast time `apply` resolves the player's active profile and the spell,
 * computes the new cooldown from the current one, clamps it at zero and stores it on the profile's
 * player data.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import java.util.Locale;

@MythicMechanic(name = "modifySpellCooldown",
		aliases = {"spellCooldown"},
		description = "Modifies the cooldown of a learned spell on the target player"
)
public class ModifySpellCooldownMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

	private final PlaceholderString spell;
	private final PlaceholderDuration amount;
	private final PlaceholderDouble multiplier;
	private final Mode mode;

	public enum Mode {
		SET, ADD, MULTIPLY
	}

	public ModifySpellCooldownMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
		super(plugin);

		var mlc = loader.getConfig();
		this.spell = mlc.getPlaceholderString(new String[] {"spell", "id", "s"}, null);

		String rawAmount = mlc.getString(new String[] {"cooldown", "amount", "value", "seconds", "time", "a", "v", "c"}, "0");
		// The multiplier defaults to the raw amount text and shares the keys "amount", "value",
		// "a" and "v", so a MULTIPLY line that only sets amount=2 uses 2 as the factor.
		String rawMultiplier = mlc.getString(new String[] {"multiplier", "factor", "amount", "value", "f", "a", "v"}, rawAmount);

		// Bare numbers are read as seconds, and the default is "0".
		this.amount = mlc.getPlaceholderDuration(new String[] {"cooldown", "amount", "value", "seconds", "time", "a", "v", "c"}, DurationUnit.SECONDS, "0");
		this.multiplier = PlaceholderDouble.of(rawMultiplier);

		String modeArg = mlc.getString(new String[] {"mode", "operation", "op", "m"}, "SET");
		Mode resolved;
		try {
			// Upper-casing with the root locale lets "add" or "Multiply" match the enum however
			// the server locale is set.
			resolved = Mode.valueOf(modeArg.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException ex) {
			MythicLogger.errorMechanicConfig(loader.getContainer(), mlc,
					"Invalid mode '" + modeArg + "' for modifySpellCooldown — expected SET, ADD, or MULTIPLY");
			// After an invalid mode is logged, the mechanic still loads and behaves as SET.
			resolved = Mode.SET;
		}
		this.mode = resolved;
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		return this.apply(data, data.getCaster().getEntity());
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		return this.apply(data, target);
	}

	private SkillResult apply(SkillMetadata data, AbstractEntity target) {
		// The spell is null only when no spell key was configured, because its default is null.
		if (this.spell == null) {
			return SkillResult.INVALID_CONFIG;
		}
		if (!target.isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		var profileContainer = this.getRPG().getProfileManager().getProfile(target.asPlayer());
		// A player with no profile container or no active profile is treated as an invalid target.
		if (profileContainer == null || profileContainer.getActiveProfile().isEmpty()) {
			return SkillResult.INVALID_TARGET;
		}

		var profile = profileContainer.getActiveProfile().get();
		var spellName = this.spell.get(data);
		if (spellName == null || spellName.isBlank()) {
			return SkillResult.INVALID_CONFIG;
		}

		// An unknown spell name is reported as a configuration problem, not a target problem.
		var maybeSpell = this.getRPG().getSkillManager().getSkill(spellName);
		if (maybeSpell.isEmpty()) {
			return SkillResult.INVALID_CONFIG;
		}

		var skill = maybeSpell.get().getMythicSkill();
		// The amount is resolved against the target entity, while the multiplier below is resolved
		// from the skill metadata alone.
		var context = PlaceholderContext.builder().meta(data).entity(target).build();
		double delta = this.amount.get(context).getSeconds();
		double current = skill.getCooldown(profile.getPlayerData());
		// SET ignores the current cooldown. With a current cooldown of 10 seconds, ADD with -15
		// gives max(0, -5) = 0, and MULTIPLY with 0.5 gives 5.
		double next = switch (this.mode) {
			case SET -> Math.max(0, delta);
			case ADD -> Math.max(0, current + delta);
			case MULTIPLY -> Math.max(0, current * this.multiplier.get(data));
		};

		skill.setCooldown(profile.getPlayerData(), next);
		return SkillResult.SUCCESS;
	}

	@Override
	public ThreadSafetyLevel getThreadSafetyLevel() {
		return ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public boolean getTargetsSpectators() {
		// Players in spectator or creative mode are not excluded as targets.
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}
}

/*
 * Casts a spell the target player has learned, as if that player had activated it. The constructor
 * reads the spell name and an instant flag. Both entry points call doCast, which resolves the
 * active profile, finds the castable spell by name and calls executeAsActive with the instant
 * flag. Bad config, a non-player or profile-less target, and an unknown spell map to
 * INVALID_CONFIG, INVALID_TARGET and CONDITION_FAILED, and a false return from executeAsActive
 * also gives CONDITION_FAILED.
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
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import java.util.Optional;

@MythicMechanic(
    name = "castSpell",
    aliases = {"castRPGSpell"},
    description = "Casts a learned spell, enforcing cooldowns, conditions, and reagent costs"
)
public class CastSpellMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

	private PlaceholderString spell;
	private final boolean instant;
	
	public CastSpellMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
		super(plugin);

		MythicLineConfig mlc = loader.getConfig();
		this.spell = mlc.getPlaceholderString(new String[] {"spell", "s"}, (String) null);
		// The flag is read from either "instant" or "ignoreCastTime" and defaults to false. Only a
		// case-insensitive "true" enables it.
		this.instant = Boolean.parseBoolean(mlc.getString(new String[] {"instant", "ignoreCastTime"}, "false"));
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		AbstractEntity target = data.getCaster().getEntity();
		// With no target, the caster casts its own learned spell.
		return doCast(data, target);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		return doCast(data, target);
	}
	
	private SkillResult doCast(SkillMetadata data, AbstractEntity target) {
		if (spell == null) return SkillResult.INVALID_CONFIG;
		if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
		ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        
		Profile profile = profileWrapper.getActiveProfile().get();
        // The name is evaluated against the target as well as the metadata, so a placeholder can
        // name a different spell per target.
        String spellName = spell.get(data, target);
        Optional<LearnedSkill> maybeLearned = profile.getCastableSpell(spellName);
        // An unknown or unlearned spell is treated as a failed condition here, whereas bindSpell
        // reports INVALID_TARGET for the same case.
        if (maybeLearned.isEmpty()) return SkillResult.CONDITION_FAILED;
        
        // The boolean from executeAsActive maps directly onto the skill result.
        return maybeLearned.get().executeAsActive(instant) ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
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

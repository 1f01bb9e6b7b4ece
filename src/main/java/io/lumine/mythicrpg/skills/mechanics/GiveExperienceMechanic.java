/*
 * Grants experience to a player's active profile from a skill line. Both entry points check that
 * the entity is a player, resolve the active profile and evaluate the amount. giveExperience then
 * credits exactly one recipient: an experience source group if "source" names one, otherwise an
 * archetype group, otherwise a single archetype. If none of the three ids resolves, the result is
 * INVALID_CONFIG and no experience is given.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import java.util.Optional;

@MythicMechanic(
    name = "giveMythicExperience",
    aliases = {"giveRPGExperience"},
    description = "Gives a player experience"
)
public class GiveExperienceMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

	private String archetype;
	private String archetypeGroup;
	private String source;
	// The amount is kept as a placeholder and evaluated on each cast, while the three ids above
	// are plain strings fixed when the mechanic loads.
	private PlaceholderDouble amount;
	
	public GiveExperienceMechanic(MythicRPG manager, MythicMechanicLoadEvent loader) {
		super(manager);
		
		MythicLineConfig mlc = loader.getConfig();
		// The amount is parsed from the raw option string, which defaults to "1", so an omitted
		// amount grants one point per cast.
		this.amount = PlaceholderDouble.of(mlc.getString(new String[] {"amount", "a"}, "1"));
		// The source id is accepted under "source", "s", "type" or "t", and stays null when none
		// of them is given.
		this.source = mlc.getString(new String[] {"source", "s", "type", "t"}, null);
		this.archetype = mlc.getString(new String[] {"archetype"}, null);
		this.archetypeGroup = mlc.getString(new String[] {"group", "g"}, null);
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (!data.getCaster().getEntity().isPlayer()) return SkillResult.INVALID_TARGET;
		AbstractPlayer caster = data.getCaster().getEntity().asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();
		// The amount is evaluated from the metadata alone, without the target, in both entry
		// points.
		return giveExperience(profile, amount.get(data));
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        // This targeted path repeats the caster path's checks on the target instead of the caster,
        // so a non-player target or a target without an active profile gives INVALID_TARGET.
        Profile profile = profileWrapper.getActiveProfile().get();
		return giveExperience(profile, amount.get(data));
	}
	
	private SkillResult giveExperience(Profile profile, double amount) {
		// The order of these lookups sets precedence. When several ids are configured and the
		// source group resolves, only that group is credited, so source=mining with
		// archetype=warrior gives mining experience only.
		Optional<ExperienceSourceGroup> source = getRPG().getExperienceManager().getSourceGroup(this.source);
		if (source.isPresent()) {
			profile.gainExperience(source.get(), amount);
			return SkillResult.SUCCESS;
		}
		
		Optional<ArchetypeGroup> group = getRPG().getArchetypeManager().getArchetypeGroup(this.archetypeGroup);
		if (group.isPresent()) {
			profile.gainExperience(group.get(), amount);
			return SkillResult.SUCCESS;
		}
		
		Optional<Archetype> archetype = getRPG().getArchetypeManager().getArchetype(this.archetype);
		if (archetype.isPresent()) {
			profile.gainExperience(archetype.get(), amount);
			return SkillResult.SUCCESS;
		}
		
		// This is reached only when all three lookups came back empty.
		return SkillResult.INVALID_CONFIG;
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

/*
 * Assigns an archetype within an archetype group to a player's active profile. `cast` uses the
 * caster and `castAtEntity` uses a targeted player, and both run the same steps. They resolve the
 * profile, look up the archetype by name, then the group, and call `profile.setArchetype`. A true
 * result maps to SUCCESS and a false one to CONDITION_FAILED. A failed lookup is logged at
 * mechanic debug level and returns INVALID_CONFIG, and a non-player or profileless entity returns
 * INVALID_TARGET.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import java.util.Optional;

@MythicMechanic(name = "setArchetype",
		aliases= {"setClass"},
		description = "Sets the target player's archetype"
)
public class SetArchetypeMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

	// The group name defaults to "CLASS" when no group or g key is set.
	private PlaceholderString group;
	// The archetype name can be given under any of five keys, and it is resolved on each cast.
	private PlaceholderString archetype;

	public SetArchetypeMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
		super(plugin);

		var mlc = loader.getConfig();
		this.group = mlc.getPlaceholderString(new String[] {"group", "g"}, "CLASS");
		this.archetype = mlc.getPlaceholderString(new String[] {"archetype", "type", "a", "class", "c"}, "");
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (!data.getCaster().getEntity().isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		AbstractPlayer caster = data.getCaster().getEntity().asPlayer();
		ProfileWrapper profileContainer = this.getRPG().getProfileManager().getProfile(caster);
		if (profileContainer == null || profileContainer.getActiveProfile().isEmpty()) {
			return SkillResult.INVALID_TARGET;
		}

		Profile profile = profileContainer.getActiveProfile().get();
		String cl = this.archetype.get(data);
		// The archetype is looked up before the group, so when both names are wrong only the
		// archetype failure is logged.
		Optional<Archetype> maybeClass = this.getRPG().getArchetypeManager().getArchetype(cl);
		if (maybeClass.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Archetype {0} not found", cl);
			return SkillResult.INVALID_CONFIG;
		}

		String strGroup = this.group.get(data);
		Optional<ArchetypeGroup> maybeGroup = this.getRPG().getArchetypeManager().getArchetypeGroup(strGroup);
		if (maybeGroup.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Archetype group {0} not found", strGroup);
			return SkillResult.INVALID_CONFIG;
		}

		// A false return from `setArchetype` becomes CONDITION_FAILED, which keeps a refused
		// change apart from a bad configuration.
		return profile.setArchetype(maybeGroup.get(), maybeClass.get()) ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (!target.isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		// Despite its name, this variable holds the targeted player, not the caster.
		AbstractPlayer caster = target.asPlayer();
		ProfileWrapper profileContainer = this.getRPG().getProfileManager().getProfile(caster);
		if (profileContainer == null || profileContainer.getActiveProfile().isEmpty()) {
			return SkillResult.INVALID_TARGET;
		}

		Profile profile = profileContainer.getActiveProfile().get();
		// Here the archetype name is resolved with the target, so target-relative placeholders
		// apply to it. The group at the next lookup is still resolved from the metadata alone.
		String cl = this.archetype.get(data, target);
		Optional<Archetype> maybeClass = this.getRPG().getArchetypeManager().getArchetype(cl);
		if (maybeClass.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Archetype {0} not found", cl);
			return SkillResult.INVALID_CONFIG;
		}

		String strGroup = this.group.get(data);
		Optional<ArchetypeGroup> maybeGroup = this.getRPG().getArchetypeManager().getArchetypeGroup(strGroup);
		if (maybeGroup.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Archetype group {0} not found", strGroup);
			return SkillResult.INVALID_CONFIG;
		}

		// The profile changed is the target's active profile, not the caster's.
		return profile.setArchetype(maybeGroup.get(), maybeClass.get()) ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
	}

	@Override
	public ThreadSafetyLevel getThreadSafetyLevel() {
		return ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public boolean getTargetsSpectators() {
		// Spectators and creative players can be targeted.
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}
}

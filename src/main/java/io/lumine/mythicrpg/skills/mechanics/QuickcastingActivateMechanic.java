/*
 * For a player caster, turns on the quickcaster of their active profile. The path goes from caster
 * to profile container to active profile to quickcaster. A non-player caster or a player with no
 * active profile gets INVALID_TARGET, and a profile with no quickcaster gets INVALID_CONFIG.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;

@MythicMechanic(name = "quickcastingActivate",
		aliases= {"activateQuickcasting"},
		description = "Activates quickcasting if possible"
)
public class QuickcastingActivateMechanic extends SorceryMechanic implements INoTargetSkill {

	public QuickcastingActivateMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
		super(plugin);
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (!data.getCaster().getEntity().isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		AbstractPlayer caster = data.getCaster().getEntity().asPlayer();
		ProfileWrapper profileContainer = this.getRPG().getProfileManager().getProfile(caster);
		// Both a missing container and a container with no active profile stop the cast here,
		// before any quickcaster lookup.
		if (profileContainer == null || profileContainer.getActiveProfile().isEmpty()) {
			return SkillResult.INVALID_TARGET;
		}

		Profile profile = profileContainer.getActiveProfile().get();
		// A missing quickcaster is reported as a configuration problem rather than a bad target.
		if (profile.getQuickcaster().isEmpty()) {
			return SkillResult.INVALID_CONFIG;
		}

		// This is the only state change, and it happens only after every check has passed.
		profile.getQuickcaster().get().enable();
		return SkillResult.SUCCESS;
	}

	@Override
	public ThreadSafetyLevel getThreadSafetyLevel() {
		return ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public boolean getTargetsSpectators() {
		// Spectator and creative players can still trigger this.
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}
}

/*
 * Switches a player caster's active profile to a configured slot, but only when the profile
 * container grants access to that slot. A denied switch returns CONDITION_FAILED and leaves the
 * active profile unchanged.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;

@MythicMechanic(name = "setActiveRPGProfile", description = "")
public class SetActiveProfileMechanic extends SorceryMechanic implements INoTargetSkill {

	/**
	 * Read from the keys profile, p, slot or s, defaulting to 1, and resolved again on every cast
	 * so placeholders can change it.
	 */
	private PlaceholderInt slot;

	/**
	 * Constructor the mechanic of the skill
	 *
	 * @param plugin the plugin instance
	 * @param loader load wrapper for the mechanic
	 */
	public SetActiveProfileMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
		super(plugin);

		var mlc = loader.getConfig();
		this.slot = mlc.getPlaceholderInteger(new String[] {"profile", "p", "slot", "s"}, "1");
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (!data.getCaster().getEntity().isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		AbstractPlayer caster = data.getCaster().getEntity().asPlayer();
		ProfileWrapper playerProfile = this.getRPG().getProfileManager().getProfile(caster);
		// Only the container is required here, not an active profile, so a player with no active
		// profile can still select one.
		if (playerProfile == null) {
			return SkillResult.INVALID_TARGET;
		}

		// No range check is made on the slot before the access check below.
		var slot = this.slot.get(data);
		// The access check must run before `setActiveProfile`, otherwise a disallowed slot would
		// be activated.
		if (!playerProfile.getProfileSwitchAccess(slot).isAllowed()) {
			return SkillResult.CONDITION_FAILED;
		}

		playerProfile.setActiveProfile(slot);
		return SkillResult.SUCCESS;
	}

	@Override
	public ThreadSafetyLevel getThreadSafetyLevel() {
		return ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public boolean getTargetsSpectators() {
		// Spectator and creative players may switch profiles too.
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}

}

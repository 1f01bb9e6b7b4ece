/*
 * For a player caster, resolves a configured message and stores it on the skill metadata under the
 * key "event-message". A non-player caster gets INVALID_TARGET, and nothing is stored.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryMechanic;

@MythicMechanic(name = "setEventMessage",
		aliases= {"setJoinMessage", "SetQuitMessage"},
		description = "Sets the output message of the event that called the mechanic"
)
public class SetEventMessageMechanic extends SorceryMechanic implements INoTargetSkill {

	// Read from the message or m key, and empty when neither is set.
	private PlaceholderString message;

	public SetEventMessageMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
		super(plugin);

		var mlc = loader.getConfig();
		this.message = mlc.getPlaceholderString(new String[] {"message", "m"}, "");
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		// The check runs before the message is resolved, so a non-player caster leaves the
		// metadata untouched.
		if (!data.getCaster().getEntity().isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		var message = this.message.get(data);
		// The value is stored even when it resolves to an empty string. Anything reading it must
		// use exactly this key.
		data.setMetadata("event-message", message);
		return SkillResult.SUCCESS;
	}

	@Override
	public ThreadSafetyLevel getThreadSafetyLevel() {
		return ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public boolean getTargetsSpectators() {
		// Spectator and creative players are included.
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}
}

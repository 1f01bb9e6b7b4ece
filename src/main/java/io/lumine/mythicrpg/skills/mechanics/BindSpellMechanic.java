/*
 * Forces a spell binding on a player's active profile from a skill line. The constructor reads the
 * spell name and slot placeholders, and both entry points pass the caster or the chosen target to
 * doSpellBinding. That method resolves the player's active profile, looks the name up among the
 * spells the profile can cast, and binds the resolved Spell to the evaluated slot. A non-player
 * target, a missing or empty profile, or an unknown spell each end with INVALID_TARGET before any
 * binding is changed.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Optional;

@MythicMechanic(
    name = "bindSpell",
    aliases = {"setQuickcastBinding", "setSpellBinding"},
    description = "Forces a binding for a spell"
)
public class BindSpellMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

	private PlaceholderString spell;
	private PlaceholderInt slot;
	
	public BindSpellMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
		super(plugin);
		
		MythicLineConfig mlc = loader.getConfig();
		// There is no default here, and doSpellBinding reports INVALID_CONFIG whenever this field
		// is null.
		spell = mlc.getPlaceholderString(new String[] {"spell", "s"}, (String) null);
		// The slot defaults to 1 when neither "slot" nor "l" is set, and it is only evaluated at
		// cast time, so a placeholder can give a different slot per cast.
		slot = mlc.getPlaceholderInteger(new String[] {"slot", "l"}, 1);
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		// With no target, the binding is applied to the caster itself.
		AbstractEntity target = data.getCaster().getEntity();
		return doSpellBinding(data, target);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		return doSpellBinding(data, target);
	}
	
	private SkillResult doSpellBinding(SkillMetadata data, AbstractEntity target) {
		if (spell == null) return SkillResult.INVALID_CONFIG;
		if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
		AbstractPlayer caster = target.asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        // A missing wrapper and a wrapper without an active profile both count as an invalid
        // target, and the get() on the next line relies on this check.
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();
        
        String spellName = spell.get(data);
        // Only spells the profile can currently cast are bindable, so a name the player has not
        // learned fails here and leaves the bindings untouched.
        Optional<LearnedSkill> maybeKnown = profile.getCastableSpell(spellName);
        if (maybeKnown.isEmpty()) return SkillResult.INVALID_TARGET;
        
        // This local shadows the spell placeholder field, so from here on "spell" means the
        // learned Spell object.
        Spell spell = maybeKnown.get().getSkill();
        int slot = this.slot.get(data);
        profile.bindSkill(spell, slot);
		
		return SkillResult.SUCCESS;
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

/*
 * Lets a skill force one of the casting player's quickcast slots to hold a named spell. The
 * constructor reads the slot and the spell name as placeholders, and cast resolves both on each
 * use. It then walks from the caster to the active profile and checks that the profile has a
 * quickcaster. It binds only a spell that both exists in the skill manager and appears in the
 * profile's learned skills.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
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
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Optional;

@MythicMechanic(
        name = "setQuickcastBinding",
        aliases = "setSpellBinding",
        description = "Force-sets a player's quickcast binding if possible"
)
public class SetQuickcastingBindingMechanic extends SorceryMechanic implements INoTargetSkill {
    /**
     * Slot index, read from the binding or b key with a default of 0.
     */
    private PlaceholderInt binding;

    /**
     * Spell name, read from the spell or s key with a default of FIREBALL; the same resolved
     * string is used for the skill lookup and for the learned-skills key check.
     */
    private PlaceholderString spell;

    public SetQuickcastingBindingMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        final MythicLineConfig mlc = loader.getConfig();
        this.binding = mlc.getPlaceholderInteger(new String[]{"binding", "b"}, "0", new String[0]);
        this.spell = mlc.getPlaceholderString(new String[]{"spell", "s"}, "FIREBALL", new String[0]);
    }

    public SkillResult cast(SkillMetadata data) {
        if (!data.getCaster().getEntity().isPlayer())
            return SkillResult.INVALID_TARGET;
        AbstractPlayer caster = data.getCaster().getEntity().asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty())
            return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();
        // A profile without a quickcaster yields INVALID_CONFIG rather than INVALID_TARGET, which
        // keeps it apart from a missing player or profile.
        if (profile.getQuickcaster().isEmpty())
            return SkillResult.INVALID_CONFIG;
        String spellName = this.spell.get(data);
        int slot = this.binding.get(data);
        Optional<Spell> maybeSpell = getRPG().getSkillManager().getSkill(spellName);
        // When the spell is unknown or not learned, nothing is bound, yet the method still falls
        // through to SUCCESS; for example, spell FIREBALL with slot 0 on a profile that never
        // learned FIREBALL leaves the bindings as they were and reports success.
        if (maybeSpell.isPresent() && profile.getLearnedSkills().containsKey(spellName))
            profile.bindSkill(maybeSpell.get(), slot);
        return SkillResult.SUCCESS;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // Runs only synchronously, so the profile is changed on the main server thread.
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

/*
 * Removes a spell from a player's active profile, either the caster's through cast or a targeted
 * entity's through castAtEntity. Both paths follow the same order: reject a null spell
 * placeholder, reject non-players, resolve the spell name and look it up in the skill manager,
 * then find the player's active profile and call forgetSpell. Because the spell lookup comes
 * before the profile lookup, an unknown spell name reports INVALID_CONFIG even when the player has
 * no active profile.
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
        name = "forgetRPGSpell",
        aliases = "forgetSpell",
        description = "Unlearns a spell"
)
public class SpellForgetMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    /**
     * Spell name placeholder from the spell or s key; its default is null, which both cast paths
     * treat as a configuration error.
     */
    private PlaceholderString spell;

    public SpellForgetMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        final MythicLineConfig mlc = loader.getConfig();
        this.spell = mlc.getPlaceholderString(new String[]{"spell", "s"}, null);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (this.spell == null)
            return SkillResult.INVALID_CONFIG;
        if (!data.getCaster().getEntity().isPlayer())
            return SkillResult.INVALID_TARGET;
        // The name resolves against the skill data alone, since the caster is the one who forgets.
        Optional<Spell> maybeSpell = getRPG().getSkillManager().getSkill(spell.get(data));
        if (maybeSpell.isEmpty())
            return SkillResult.INVALID_CONFIG;
        AbstractPlayer caster = data.getCaster().getEntity().asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty())
            return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();
        profile.forgetSpell(maybeSpell.get());
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (this.spell == null)
            return SkillResult.INVALID_CONFIG;
        if (!target.isPlayer())
            return SkillResult.INVALID_TARGET;
        // Here the name resolves with the target as well, so target-relative placeholders refer to
        // the player being made to forget.
        Optional<Spell> maybeSpell = getRPG().getSkillManager().getSkill(spell.get(data, target));
        if (maybeSpell.isEmpty())
            return SkillResult.INVALID_CONFIG;
        // The variable is named caster but holds the target player, whose profile is the one
        // changed.
        AbstractPlayer caster = target.asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        // No profile wrapper or no active profile means there is nothing to unlearn from, and this
        // is reported as INVALID_TARGET.
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty())
            return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();
        profile.forgetSpell(maybeSpell.get());
        return SkillResult.SUCCESS;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // Synchronous only, which keeps profile changes on the main server thread.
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

/*
 * Teaches a spell to a player's active profile, either the caster's through cast or a targeted
 * player's through castAtEntity. Each path checks the spell placeholder and checks that the entity
 * is a player. It then resolves the spell name, finds it in the skill manager, fetches the active
 * profile and calls learnSpell with the resolved level, SpellSource.OTHER and the tag MECHANIC.
 * The spell lookup comes before the profile lookup, so an unknown name yields INVALID_CONFIG
 * before any profile check.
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
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellSource;

import java.util.Optional;

@MythicMechanic(
        name = "teachRPGSpell",
        aliases = "teachSpell",
        description = "Teaches a player a spell"
)
public class SpellTeachMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {
    /**
     * Spell name from the spell or s key with a null default; a null field makes both paths return
     * INVALID_CONFIG.
     */
    private PlaceholderString spell;

    /**
     * Level to teach, from the level or l key, defaulting to 1 and resolved on each cast.
     */
    private PlaceholderInt level;

    private PlaceholderInt expirationTime;

    public SpellTeachMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        final MythicLineConfig mlc = loader.getConfig();
        this.spell = mlc.getPlaceholderString(new String[]{"spell", "s"}, null);
        this.level = mlc.getPlaceholderInteger(new String[]{"level", "l"}, 1);
        this.expirationTime = mlc.getPlaceholderInteger(new String[]{"expire", "e"}, -1);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (this.spell == null)
            return SkillResult.INVALID_CONFIG;
        if (!data.getCaster().getEntity().isPlayer())
            return SkillResult.INVALID_TARGET;
        // Resolving against the skill data alone means placeholders in the spell option see only
        // the caster.
        Optional<Spell> maybeSpell = getRPG().getSkillManager().getSkill(spell.get(data));
        if (maybeSpell.isEmpty())
            return SkillResult.INVALID_CONFIG;
        AbstractPlayer caster = data.getCaster().getEntity().asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty())
            return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();
        // learnSpell receives the level resolved at this cast, so with no level option the spell
        // is taught at level 1.
        profile.learnSpell(maybeSpell.get(), level.get(data), SpellSource.OTHER, "MECHANIC");
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (this.spell == null)
            return SkillResult.INVALID_CONFIG;
        if (!target.isPlayer())
            return SkillResult.INVALID_TARGET;
        // Both spell and level resolve with the target here, so target-relative placeholders
        // describe the player who is learning.
        Optional<Spell> maybeSpell = getRPG().getSkillManager().getSkill(spell.get(data, target));
        if (maybeSpell.isEmpty())
            return SkillResult.INVALID_CONFIG;
        // Despite its name, this holds the target player, whose profile learns the spell.
        AbstractPlayer caster = target.asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        // A player with no wrapper or no active profile cannot learn, and this is reported as
        // INVALID_TARGET.
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty())
            return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();
        profile.learnSpell(maybeSpell.get(), level.get(data, target), SpellSource.OTHER, "MECHANIC");
        return SkillResult.SUCCESS;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // Restricted to synchronous execution so profile updates stay on the main server thread.
        return ThreadSafetyLevel.SYNC_ONLY;
    }

    /**
     * Players in spectator or creative mode still count as valid targets.
     */
    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}

/*
 * Matches when a named spell is on cooldown for the player's active profile. The spell name
 * placeholder is resolved for each entity and looked up in the skill manager. The spell's
 * underlying Mythic skill is then asked about its cooldown, passing the profile's player data, so
 * the answer is read through that profile's data.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Optional;

@MythicCondition(
        name = "spellOnCooldown",
        aliases = "isSpellOnCooldown",
        description = "Matches if the given spell is currently on cooldown for the target player"
)
public class SpellOnCooldownCondition extends SorceryCondition implements IEntityCondition {
    private final PlaceholderString spellId;

    public SpellOnCooldownCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The name comes from the spell, id or s keys, or else from the line's plain argument.
        this.spellId = mlc.getPlaceholderString(new String[]{"spell", "id", "s"}, loader.getArgument());
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) return false;
        // Guards against a missing spell placeholder before any profile lookup.
        if (this.spellId == null) return false;
        ProfileWrapper profileWrapper = this.getRPG().getProfileManager().getProfile(entity.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return false;

        Profile profile = profileWrapper.getActiveProfile().get();
        String name = this.spellId.get(entity);
        // A blank resolved name fails before the skill lookup.
        if (name == null || name.isBlank()) return false;
        Optional<Spell> maybeSpell = this.getRPG().getSkillManager().getSkill(name);
        // An unknown spell name counts as not on cooldown.
        if (maybeSpell.isEmpty()) return false;
        return maybeSpell.get().getMythicSkill().onCooldown(profile.getPlayerData());
    }
}

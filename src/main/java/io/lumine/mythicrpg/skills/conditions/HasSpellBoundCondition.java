/*
 * Checks whether a player's active profile has a spell bound to the hotbar, either in one given
 * slot or in any slot. The constructor reads optional slot and spell placeholders from the
 * condition line. check resolves both for the tested entity and then reads the profile's bindings.
 * Non-players, players with no profile wrapper and players with no active profile never match.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

@MythicCondition(
        name = "hasSpellBound",
        aliases = { "hasBoundSpell", "hasBinding" },
        description = "Matches if the player has the given spell bound to a hotbar slot"
)
public class HasSpellBoundCondition extends SorceryCondition implements IEntityCondition {
    private final PlaceholderInt slot;
    private final PlaceholderString spellId;

    public HasSpellBoundCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The default of 0 means no slot was given, which sends check into the search over every
        // bound slot instead of reading one slot.
        this.slot = mlc.getPlaceholderInteger(new String[]{"slot", "l"}, "0");
        // A null default lets check tell an omitted spell apart from a given one; a blank resolved
        // value is treated as omitted.
        this.spellId = mlc.getPlaceholderString(new String[]{"spell", "s", "id"}, null);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) return false;
        ProfileWrapper profileWrapper = this.getRPG().getProfileManager().getProfile(entity.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return false;

        Profile profile = profileWrapper.getActiveProfile().get();
        int slotValue = this.slot.get(entity);
        String requiredSpell = this.spellId != null ? this.spellId.get(entity) : null;

        // A positive slot checks only that slot: slot=3 spell=fireball matches when slot 3 holds
        // Fireball, because the comparison ignores case.
        if (slotValue > 0) {
            String bound = profile.getBoundSpellName(slotValue);
            if (bound == null) return false;
            // With a slot but no spell name, any binding in that slot is enough.
            if (requiredSpell == null || requiredSpell.isBlank()) return true;
            return bound.equalsIgnoreCase(requiredSpell);
        }

        // No slot given: search every bound slot for the spell
        if (requiredSpell == null || requiredSpell.isBlank()) return false;
        for (String bound : profile.getActionBarSkills().values()) {
            // equalsIgnoreCase is called on the required name, so a null binding value does not
            // throw and simply fails to match.
            if (requiredSpell.equalsIgnoreCase(bound)) return true;
        }
        return false;
    }
}

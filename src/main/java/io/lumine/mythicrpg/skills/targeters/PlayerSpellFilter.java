package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;

/** Shared spell-check logic used by the various player-by-spell targeters. */
final class PlayerSpellFilter {

    private PlayerSpellFilter() {
    }

    static boolean matches(AbstractEntity entity, String spellId, RangedInt level) {
        Profile profile = PlayerArchetypeFilter.activeProfile(entity);
        if (profile == null) {
            return false;
        }
        // if the player has not learned this spell, return false immediately.
        ProfileSpellData data = profile.getLearnedSkills().get(spellId);
        if (data == null) {
            return false;
        }
        // With no level range, having learned the spell at any level is enough.
        if (level == null) {
            return true;
        }
        return level.equals(data.getLevel());
    }
}

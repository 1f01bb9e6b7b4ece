/*
 * Checks whether a player's active profile holds a named reagent in an amount accepted by a
 * RangedInt. The name is looked up in the reagent manager on every call.
 */
package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.reagents.SkillResource;

import java.util.Optional;

/** Shared reagent-check logic used by the various player-by-reagent targeters. */
final class PlayerReagentFilter {

    private PlayerReagentFilter() {
    }

    static boolean matches(AbstractEntity entity, String reagentName, RangedInt amount) {
        // A missing name or range rejects every player, so a targeter without these arguments
        // selects nobody.
        if (reagentName == null || reagentName.isBlank() || amount == null) {
            return false;
        }
        Profile profile = PlayerArchetypeFilter.activeProfile(entity);
        if (profile == null) {
            return false;
        }

        Optional<SkillResource> maybeResource = MythicRPG.inst().getSkillManager().getReagentManager().getReagent(reagentName);
        if (maybeResource.isEmpty()) {
            return false;
        }

        // The cast truncates toward zero, so 4.9 is compared as 4.
        int has = (int) profile.getResourceAmount(maybeResource.get());
        return amount.equals(has);
    }
}

/*
 * Checks whether a player's active profile has points invested in a talent, found by tree and
 * talent id. The result is matched against an optional RangedInt.
 */
package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Optional;

/** Shared talent-check logic used by the various player-by-talent targeters. */
final class PlayerTalentFilter {

    private PlayerTalentFilter() {
    }

    static boolean matches(AbstractEntity entity, String treeId, String talentId, RangedInt points) {
        // Both ids are required; a blank tree or talent id rejects every player.
        if (treeId == null || treeId.isBlank() || talentId == null || talentId.isBlank()) {
            return false;
        }
        Profile profile = PlayerArchetypeFilter.activeProfile(entity);
        if (profile == null) {
            return false;
        }

        Optional<Talent> maybeTalent = MythicRPG.inst().getTalentManager().getTalent(treeId, talentId);
        if (maybeTalent.isEmpty()) {
            return false;
        }

        int invested = profile.getTalentPointsInvested(maybeTalent.get());
        // With no range given, any positive investment matches, and zero points never does.
        if (points == null) {
            return invested > 0;
        }
        return points.equals(invested);
    }
}

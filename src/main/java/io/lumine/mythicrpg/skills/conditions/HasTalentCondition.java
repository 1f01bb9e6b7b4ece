/*
 * Matches a player whose active profile has invested points in one talent, found by tree and
 * talent id in the talent manager. Tree, talent and points are plain strings read once when the
 * condition loads, so they are the same for every entity checked. Without a points argument any
 * positive investment matches; with one, the invested count is tested against that range.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

import java.util.Optional;

@MythicCondition(
        name = "hasTalent",
        description = "Matches if the target player has invested points in a talent"
)
public class HasTalentCondition extends SorceryCondition implements IEntityCondition {
    private final String treeId;
    private final String talentId;
    private final RangedInt points;

    public HasTalentCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        this.treeId = mlc.getString(new String[]{"tree", "t"}, null);
        this.talentId = mlc.getString(new String[]{"talent"}, null);
        String pointsArg = mlc.getString(new String[]{"points", "p"}, null);
        // A missing or blank points argument leaves this null, and check then reads the condition
        // as "more than zero points invested".
        this.points = pointsArg != null && !pointsArg.isBlank() ? new RangedInt(pointsArg) : null;
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // Missing tree or talent ids fail before any profile or talent lookup is made.
        if (this.treeId == null || this.treeId.isBlank()) return false;
        if (this.talentId == null || this.talentId.isBlank()) return false;
        if (!entity.isPlayer()) return false;
        ProfileWrapper profileWrapper = this.getRPG().getProfileManager().getProfile(entity.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return false;

        Profile profile = profileWrapper.getActiveProfile().get();
        Optional<Talent> maybeTalent = this.getRPG().getTalentManager().getTalent(this.treeId, this.talentId);
        // An unknown tree or talent id makes the condition false instead of raising an error.
        if (maybeTalent.isEmpty()) return false;

        int invested = profile.getTalentPointsInvested(maybeTalent.get());
        if (this.points == null) return invested > 0;
        // The invested count is tested with RangedInt's equals overload that takes an int.
        return this.points.equals(invested);
    }
}

/*
 * Computes how many more points the caster must invest in a talent's tree to meet that talent's
 * required tree points. The talent comes from "talent" metadata, and the count is clamped at zero.
 * It returns 0 when no talent or profile is found.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.archetypes.talents.Talent;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "talent.pointed_needed", aliases = "caster.talent.pointed_needed")
public class TalentPointsNeededPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder, RPGPlaceholderInterface {

    public TalentPointsNeededPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        Optional<Talent> talent = placeholderContext.meta().getMetadata(Talent.class, "talent");
        if (talent == null || talent.isEmpty()) return 0;
        Talent talentValue = talent.get();
        var profile = getProfile(placeholderContext.meta().getCaster().getEntity().asPlayer());
        if (profile == null) return 0;
        // The total counted is the whole tree, not this talent's own points.
        int pointsInvested = profile.getTalentPointsInvested(talentValue.getTree());
        // For example, 10 required with 4 invested in the tree gives 6, while 12 invested gives a
        // negative number that the next line turns into 0.
        int pointsNeeded = talentValue.getRequiredPointsInTree() - pointsInvested;
        if (pointsNeeded <= 0) return 0;
        return pointsNeeded;
    }
}

/*
 * Reports how many points the caster's profile has invested in the talent found in the "talent"
 * metadata. It returns 0 when that metadata is absent or the caster's player has no profile. The
 * caster's entity is taken as a player directly, with no check.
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

@MythicPlaceholder(placeholder = "talent.invested_points", aliases = "caster.talent.invested_points")
public class TalentInvestedPointsPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder, RPGPlaceholderInterface {

    public TalentInvestedPointsPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        Optional<Talent> talent = placeholderContext.meta().getMetadata(Talent.class, "talent");
        // A missing talent yields 0, not null, so numeric use of the placeholder still resolves.
        if (talent == null || talent.isEmpty()) return 0;
        Talent talentValue = talent.get();
        var profile = getProfile(placeholderContext.meta().getCaster().getEntity().asPlayer());
        if (profile == null) return 0;
        return profile.getTalentPointsInvested(talentValue);
    }
}

/*
 * Returns the maximum point count of the talent in the "talent" metadata, or 0 when none is
 * present. No caster or profile is consulted.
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

@MythicPlaceholder(placeholder = "talent.max_points", aliases = "caster.talent.max_points")
public class TalentMaxPointsPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder, RPGPlaceholderInterface {

    public TalentMaxPointsPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        Optional<Talent> talent = placeholderContext.meta().getMetadata(Talent.class,"talent");
        // Both a null Optional and an empty one give 0.
        if (talent == null || talent.isEmpty()) return 0;
        Talent talentValue = talent.get();
        return talentValue.getMaxPoints();
    }
}

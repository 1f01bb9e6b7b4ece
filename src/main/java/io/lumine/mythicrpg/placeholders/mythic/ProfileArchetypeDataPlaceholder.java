/*
 * Abstract base for numeric placeholders that read one per-archetype data record from the scoped
 * player's active profile. applyToScopeWithNumericFormatting resolves the entity, the profile, the
 * archetype type and that type's loaded record in turn. It then hands the record to
 * applyToProfileArchetypeData, which each subclass implements to pick the number it reports.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProfileArchetypeDataPlaceholder extends NumericEntityScopedPlaceholder implements RPGPlaceholderInterface {
    private final ResolvedPlaceholderSegment<PlaceholderString> type = this.getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

    public ProfileArchetypeDataPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context, 10);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity abstractEntity = this.getEntity.get(placeholderContext);
        if (abstractEntity == null) return null;
        // Only a missing entity or a non-player returns null. Every later failure returns 0, so a
        // player without data still renders a number.
        if (!abstractEntity.isPlayer()) return null;

        final Profile profile = this.getProfile(abstractEntity.asPlayer());
        if (profile == null) return 0;

        // With no wildcard argument the type is "DEFAULT". The same string keys both the
        // current-archetype lookup and the loaded-data map.
        final String type = this.type.getOrDefault(placeholderContext, PlaceholderString::get, "DEFAULT");
        Optional<Archetype> currentArchetype = profile.getCurrentArchetype(type);
        // A current archetype must exist for this type even though only the data record is passed
        // on, so a loaded record alone is not enough.
        if (currentArchetype.isEmpty()) return 0;

        ProfileArchetypeData data = profile.getLoadedArchetypeData().get(type);
        if (data == null) return 0;

        return this.applyToProfileArchetypeData(placeholderContext, data);
    }

    /**
     * Reached only after every check above has passed, so data is never null here.
     */
    public abstract @Nullable Number applyToProfileArchetypeData(@NotNull PlaceholderContext placeholderContext, @NotNull ProfileArchetypeData data);
}

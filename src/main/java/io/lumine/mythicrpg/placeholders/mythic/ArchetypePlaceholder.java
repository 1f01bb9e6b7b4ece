/*
 * Returns the internal name of the archetype the scoped player currently holds in the group named
 * by the wildcard argument. The group defaults to "DEFAULT" when no argument is given. Unlike the
 * display placeholders it takes no '|' fallback, so a non-player, a missing profile or an empty
 * group all give null.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "archetype.*")
public class ArchetypePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder, RPGPlaceholderInterface {

    /**
     * Wildcard argument 0, used whole as the archetype group key.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> clazz;

    public ArchetypePlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
        this.clazz = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);
    }

    @Nullable
    @Override
    public String applyToScope(PlaceholderContext ctx) {
        AbstractEntity entity = getEntity.get(ctx);
        if (entity == null || !entity.isPlayer()) {
            return null;
        }

        Profile profile = getProfile(entity.asPlayer());
        if (profile == null) return null;

        // The argument text goes straight to the profile with no '|' splitting, and "DEFAULT" is
        // used only when the segment yields no value.
        Optional<Archetype> maybeArchetype = profile.getCurrentArchetype(this.clazz.getOrDefault(ctx, PlaceholderString::get, "DEFAULT"));

        return maybeArchetype
                .map(Archetype::getInternalName)
                .orElse(null);
    }
}

/*
 * Returns the display name of the archetype the scoped player currently holds in a group. The
 * group comes from the wildcard argument, optionally followed by '|' and a fallback. A missing or
 * non-player entity gives null, and a player without a profile gets only the fallback.
 * parseFallback replaces any blank group part with "DEFAULT", so a lookup always has a group name.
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

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "archetype.display.*")
public class ArchetypeDisplayPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder, RPGPlaceholderInterface {

    /**
     * Wildcard argument 0, holding the group and an optional fallback.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> group;

    public ArchetypeDisplayPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
        this.group = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);
    }

    @Nullable
    @Override
    public String applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        if (entity == null || !entity.isPlayer()) {
            return null;
        }

        Profile profile = getProfile(entity.asPlayer());
        // Without a profile there is no archetype to look up, so the parsed fallback is returned,
        // which may be null.
        if (profile == null) {
            return parseFallback(
                    this.group.getOrDefault(placeholderContext, PlaceholderString::get, "DEFAULT")).fallback();
        }

        PlaceholderArgument arg = parseFallback(
                this.group.getOrDefault(placeholderContext, PlaceholderString::get, "DEFAULT"));
        // For "combat|None", this looks up the current archetype in group "combat" and returns
        // "None" if the player has none there.
        return profile.getCurrentArchetype(arg.value())
                .map(Archetype::getDisplayName)
                .orElse(arg.fallback());
    }

    private static PlaceholderArgument parseFallback(String raw) {
        if (raw == null || raw.isBlank()) {
            return new PlaceholderArgument("DEFAULT", null);
        }
        int separator = raw.indexOf('|');
        if (separator < 0) {
            return new PlaceholderArgument(raw, null);
        }
        String value = raw.substring(0, separator);
        String fallback = raw.substring(separator + 1);
        // A leading '|', as in "|None", keeps the group "DEFAULT" while still honouring the
        // fallback "None".
        return new PlaceholderArgument(value.isBlank() ? "DEFAULT" : value, fallback);
    }

    private record PlaceholderArgument(String value, String fallback) {
    }
}

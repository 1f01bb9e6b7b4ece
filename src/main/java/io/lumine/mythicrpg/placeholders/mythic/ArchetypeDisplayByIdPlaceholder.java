/*
 * Resolves an archetype named directly in the wildcard argument and returns its display name. It
 * looks the archetype up in the plugin-wide archetype manager, so the scoped entity plays no part.
 * The argument may carry a fallback after a '|'. parseFallback splits that fallback off, and
 * applyToScope returns it when the id is blank or no archetype matches.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "archetype.byid.display.*")
public class ArchetypeDisplayByIdPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder, RPGPlaceholderInterface {

    /**
     * Wildcard argument 0, resolved against each placeholder context in applyToScope.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> id = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

    public ArchetypeDisplayByIdPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Nullable
    @Override
    public String applyToScope(PlaceholderContext placeholderContext) {
        PlaceholderArgument argument = parseFallback(
            this.id.getOrDefault(placeholderContext, PlaceholderString::get, "")
        );
        // A blank id such as "|None" skips the lookup and returns "None". A blank argument with no
        // '|' returns null, because no fallback was parsed.
        if (argument.value().isBlank()) {
            return argument.fallback();
        }

        return MythicRPG.inst().getArchetypeManager().getArchetype(argument.value())
            .map(Archetype::getDisplayName)
            .orElse(argument.fallback());
    }

    private static PlaceholderArgument parseFallback(String raw) {
        // Null or blank input gives an empty value and a null fallback, so applyToScope ends up
        // returning null.
        if (raw == null || raw.isBlank()) {
            return new PlaceholderArgument("", null);
        }
        // Only the first '|' splits the text, so "mage|a|b" gives value "mage" and fallback "a|b".
        int separator = raw.indexOf('|');
        if (separator < 0) {
            return new PlaceholderArgument(raw, null);
        }
        String value = raw.substring(0, separator);
        String fallback = raw.substring(separator + 1);
        return new PlaceholderArgument(value, fallback);
    }

    private record PlaceholderArgument(String value, String fallback) {
    }
}

/*
 * Resolves "cast.*" to a string describing the scoped player's active spell cast, taken from the
 * spell cast manager. The first wildcard argument picks the metric and defaults to "active". One
 * switch covers a player with no cast and another covers a player who is casting, so every metric
 * renders something even when idle.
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
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "cast.*")
public class SpellCastPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder, RPGPlaceholderInterface {

    private final ResolvedPlaceholderSegment<PlaceholderString> metric = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

    public SpellCastPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity abstractEntity = getEntity.get(placeholderContext);
        // Null is returned only for a missing entity, a non-player or a missing profile. An idle
        // player gets the default strings below instead.
        if (abstractEntity == null) return null;
        if (!abstractEntity.isPlayer()) return null;

        Profile profile = getProfile(abstractEntity.asPlayer());
        if (profile == null) return null;

        var manager = MythicRPG.inst().getProfileManager().getCastingManager().getSpellCastManager();
        var maybeCast = manager.getActiveCast(profile);

        // Lowercasing with Locale.ROOT keeps metric matching independent of the server's default
        // locale.
        String metricName = metric.getOrDefault(placeholderContext, PlaceholderString::get, "active").toLowerCase(Locale.ROOT);
        // With no active cast, "active" and "interruptible" report "false", and the time metrics
        // report a plain "0". The "spell" and "display" metrics, and any unknown metric, report an
        // empty string.
        if (maybeCast.isEmpty()) {
            return switch (metricName) {
                case "active", "interruptible" -> "false";
                case "remaining", "total", "progress" -> "0";
                default -> "";
            };
        }

        var cast = maybeCast.get();
        return switch (metricName) {
            case "active" -> "true";
            case "spell" -> cast.getSpell().getInternalName();
            case "display" -> cast.getSpell().getDisplayName();
            // Locale.ROOT keeps a dot as the decimal separator. For example, 1.5 seconds becomes
            // "1.50" here, while the idle branch gives "0" without decimals.
            case "remaining" -> String.format(Locale.ROOT, "%.2f", cast.getRemainingSeconds());
            case "total" -> String.format(Locale.ROOT, "%.2f", cast.getTotalSeconds());
            case "progress" -> String.format(Locale.ROOT, "%.2f", cast.getProgress());
            // String.valueOf yields "true" or "false", the same words the idle branch uses.
            case "interruptible" -> String.valueOf(cast.getOptions().isInterruptible());
            default -> "";
        };
    }
}

// Stand-in for the skill engine's placeholder argument: a value (or null when absent) and the token's config.
package io.lumine.mythic.core.skills.placeholders.segments.types;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import java.util.function.BiFunction;

public record ResolvedPlaceholderSegment<T>(T value, MythicLineConfig config) {
    public <R> R get(PlaceholderContext context, BiFunction<T, PlaceholderContext, R> resolver) {
        return value == null ? null : resolver.apply(value, context);
    }
    public <R> R getOrDefault(PlaceholderContext context, BiFunction<T, PlaceholderContext, R> resolver, R def) {
        R r = get(context, resolver);
        return r == null ? def : r;
    }
}

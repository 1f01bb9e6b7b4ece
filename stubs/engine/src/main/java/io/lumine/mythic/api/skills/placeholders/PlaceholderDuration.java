// Stand-in for the skill engine's duration with placeholders ("5s", "10t", "800ms", or a number in the default unit).
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.utils.numbers.Duration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderDoubleImpl;

public interface PlaceholderDuration {
    static PlaceholderDuration of(String text, DurationUnit unit) {
        PlaceholderString s = PlaceholderString.of(text == null ? "0" : text.trim());
        return new PlaceholderDuration() {
            public Duration get(PlaceholderContext c) {
                String v = s.get(c).trim();
                try { return Duration.parse(v, unit); }
                catch (RuntimeException e) { return new Duration(PlaceholderDoubleImpl.evaluate(v, java.util.Map.of()), unit); }
            }
            public boolean isStatic() { return s.isStatic(); }
            public String serialize() { return s.serialize(); }
            public String toString() { return s.serialize(); }
        };
    }

    Duration get(PlaceholderContext context);
    boolean isStatic();
    default boolean isPresent() { return serialize() != null && !serialize().isBlank(); }
    String serialize();

    default Duration get() { return get(PlaceholderContext.of()); }
    default Duration get(PlaceholderMeta meta) { return get(PlaceholderContext.of(meta)); }
    default Duration get(PlaceholderMeta meta, AbstractEntity target) { return get(PlaceholderContext.of(meta, target)); }
    default Duration get(AbstractEntity entity) { return get(PlaceholderString.entityContext(entity)); }
}

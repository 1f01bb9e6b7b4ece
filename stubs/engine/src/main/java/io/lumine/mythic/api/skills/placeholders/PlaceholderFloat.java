// Stand-in for the skill engine's decimal number with placeholders and math.
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public interface PlaceholderFloat {
    static PlaceholderFloat of(String text) { PlaceholderDouble d = PlaceholderDouble.of(text); return new PlaceholderFloat() {
        public float get(PlaceholderContext c) { return (float) d.get(c); }
        public boolean isStatic() { return d.isStatic(); }
        public String serialize() { return d.serialize(); }
        public String toString() { return d.serialize(); }
    }; }

    float get(PlaceholderContext context);
    boolean isStatic();
    String serialize();

    default float get() { return get(PlaceholderContext.of()); }
    default float get(PlaceholderMeta meta) { return get(PlaceholderContext.of(meta)); }
    default float get(PlaceholderMeta meta, AbstractEntity target) { return get(PlaceholderContext.of(meta, target)); }
    default float get(AbstractEntity entity) { return get(PlaceholderString.entityContext(entity)); }
}

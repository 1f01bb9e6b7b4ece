// Stand-in for the skill engine's whole number with placeholders and math.
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public interface PlaceholderInt {
    static PlaceholderInt of(String text) { PlaceholderDouble d = PlaceholderDouble.of(text); return new PlaceholderInt() {
        public int get(PlaceholderContext c) { return (int) Math.round(d.get(c)); }
        public boolean isStatic() { return d.isStatic(); }
        public String serialize() { return d.serialize(); }
        public String toString() { return d.serialize(); }
    }; }

    int get(PlaceholderContext context);
    boolean isStatic();
    String serialize();

    default int get() { return get(PlaceholderContext.of()); }
    default int get(PlaceholderMeta meta) { return get(PlaceholderContext.of(meta)); }
    default int get(PlaceholderMeta meta, AbstractEntity target) { return get(PlaceholderContext.of(meta, target)); }
    default int get(AbstractEntity entity) { return get(PlaceholderString.entityContext(entity)); }
    default int get(SkillCaster caster) { return (int) Math.round(PlaceholderDouble.of(serialize()).get(caster)); }
}

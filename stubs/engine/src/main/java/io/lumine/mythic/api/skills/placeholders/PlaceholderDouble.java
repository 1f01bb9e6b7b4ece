// Stand-in for the skill engine's number with placeholders and math, resolved on every get.
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderDoubleImpl;

public interface PlaceholderDouble {
    static PlaceholderDouble of(String text) { return new PlaceholderDoubleImpl(text); }

    double get(PlaceholderContext context);
    boolean isStatic();
    String serialize();

    default double get() { return get(PlaceholderContext.of()); }
    default double get(PlaceholderMeta meta) { return get(PlaceholderContext.of(meta)); }
    default double get(PlaceholderMeta meta, AbstractEntity target) { return get(PlaceholderContext.of(meta, target)); }
    default double get(AbstractEntity entity) { return get(PlaceholderString.entityContext(entity)); }
    default double get(SkillCaster caster) { return get(PlaceholderContext.of(new GenericPlaceholderMeta(caster, caster == null ? null : caster.getEntity()))); }
}

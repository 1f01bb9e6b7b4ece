// Stand-in for the skill engine's text with "<...>" placeholders, resolved on every get.
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderStringImpl;

public interface PlaceholderString {
    static PlaceholderString of(String text) { return new PlaceholderStringImpl(text); }

    String get(PlaceholderContext context);
    boolean isStatic();
    String serialize();

    default String get() { return get(PlaceholderContext.of()); }
    default String get(PlaceholderMeta meta) { return get(PlaceholderContext.of(meta)); }
    default String get(PlaceholderMeta meta, AbstractEntity target) { return get(PlaceholderContext.of(meta, target)); }
    default String get(AbstractEntity entity) { return get(entityContext(entity)); }
    default String get(SkillCaster caster) { return get(PlaceholderContext.of(new GenericPlaceholderMeta(caster, caster == null ? null : caster.getEntity()))); }

    /** A context in which caster, trigger and target are all the given entity. */
    static PlaceholderContext entityContext(AbstractEntity entity) {
        SkillCaster caster = entity == null ? null : () -> entity;
        return PlaceholderContext.of(new GenericPlaceholderMeta(caster, entity), entity);
    }
}

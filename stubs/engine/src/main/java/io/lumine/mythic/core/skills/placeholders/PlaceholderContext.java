// Stand-in for the skill engine's placeholder context: the metadata of the run, the entity in focus (target)
// and a location.
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;

public final class PlaceholderContext {
    private final PlaceholderMeta meta;
    private final AbstractEntity entity;
    private final AbstractLocation location;

    private PlaceholderContext(PlaceholderMeta meta, AbstractEntity entity, AbstractLocation location) { this.meta = meta; this.entity = entity; this.location = location; }

    public static PlaceholderContext of() { return new PlaceholderContext(null, null, null); }
    public static PlaceholderContext of(PlaceholderMeta meta) { return new PlaceholderContext(meta, null, null); }
    public static PlaceholderContext of(PlaceholderMeta meta, AbstractEntity entity) { return new PlaceholderContext(meta, entity, null); }
    public static Builder builder() { return new Builder(); }

    public PlaceholderMeta meta() { return meta; }
    public AbstractEntity entity() { return entity; }
    public AbstractLocation location() { return location; }
    public PlaceholderContext copy() { return new PlaceholderContext(meta, entity, location); }
    public Builder toBuilder() { return new Builder().meta(meta).entity(entity).location(location); }

    public static final class Builder {
        private PlaceholderMeta meta;
        private AbstractEntity entity;
        private AbstractLocation location;
        public Builder meta(PlaceholderMeta meta) { this.meta = meta; return this; }
        /** Metadata for a caster alone (ignored when metadata is set). */
        public Builder caster(SkillCaster caster) { return caster == null ? this : meta(new GenericPlaceholderMeta(caster, caster.getEntity())); }
        public Builder entity(AbstractEntity entity) { this.entity = entity; return this; }
        public Builder location(AbstractLocation location) { this.location = location; return this; }
        public PlaceholderContext build() { return new PlaceholderContext(meta, entity, location); }
    }
}

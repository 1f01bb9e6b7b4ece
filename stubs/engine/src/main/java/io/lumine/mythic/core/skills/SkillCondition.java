// Stand-in for the skill engine's condition line "name{options} [true|false]" over a project condition; it can
// be checked on an entity like any entity condition (the entity's location for location conditions).
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.*;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import java.util.ArrayList;
import java.util.List;

public class SkillCondition implements IEntityCondition {
    protected final String line;
    protected final MythicLineConfig config;
    private final ISkillCondition condition;
    private final boolean expected;

    public SkillCondition(String line, MythicLineConfig config, ISkillCondition condition) {
        this.line = line; this.config = config; this.condition = condition;
        List<String> tokens = MythicLineConfigImpl.tokens(line == null ? "" : line);
        boolean negate = line != null && line.startsWith("!");
        this.expected = (tokens.size() < 2 || !tokens.get(1).equalsIgnoreCase("false")) != negate;
    }

    public String getConditionLine() { return line; }
    public MythicLineConfig getConfig() { return config; }

    private boolean test(SkillMetadata meta, AbstractEntity entity) {
        boolean r;
        if (condition instanceof IEntityCondition c) r = entity != null && c.check(entity);
        else if (condition instanceof IEntityComparisonCondition c) r = entity != null && meta != null && meta.getCaster() != null && c.check(meta.getCaster().getEntity(), entity);
        else if (condition instanceof ISkillMetaCondition c) r = meta != null && c.check(meta);
        else if (condition instanceof ILocationCondition c) r = entity != null && c.check(entity.getLocation());
        else r = false;
        return r == expected;
    }

    public boolean evaluateEntity(AbstractEntity entity) {
        return test(new SkillMetadataImpl(SkillTriggers.API, () -> entity, entity), entity);
    }

    public boolean evaluateCaster(SkillMetadata meta) {
        return test(meta, meta.getCaster() == null ? null : meta.getCaster().getEntity());
    }

    @Override public boolean check(AbstractEntity entity) { return evaluateEntity(entity); }

    public boolean evaluateTrigger(SkillMetadata meta) { return test(meta, meta.getTrigger()); }

    /** Drops the targets that fail; false when none remain. */
    public boolean evaluateTargets(SkillMetadata meta) {
        List<AbstractEntity> kept = new ArrayList<>();
        for (AbstractEntity e : meta.getEntityTargets()) if (test(meta, e)) kept.add(e);
        meta.setEntityTargets(kept);
        return !kept.isEmpty();
    }

    @Override public String toString() { return line; }
}

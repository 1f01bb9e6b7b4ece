// Stand-in for the skill engine's skill-run state. copy() shares variables and metadata (one run);
// deepClone() copies them (a separate run).
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class SkillMetadataImpl implements SkillMetadata {
    private final SkillTrigger cause;
    private final SkillCaster caster;
    private final AbstractEntity trigger;
    private AbstractLocation origin;
    private Collection<AbstractEntity> entityTargets;
    private Collection<AbstractLocation> locationTargets;
    private float power;
    private Map<String, Object> metadata = new ConcurrentHashMap<>();
    private VariableRegistry variables = new VariableRegistry();
    private boolean[] cancelled = {false};
    private StatSnapshot casterStats;

    public SkillMetadataImpl(SkillTrigger cause, SkillCaster caster, AbstractEntity trigger) {
        this(cause, caster, trigger, caster == null ? null : caster.getLocation(), null, null, 1f);
    }

    public SkillMetadataImpl(SkillTrigger cause, SkillCaster caster, AbstractEntity trigger, AbstractLocation origin,
                             Collection<AbstractEntity> entityTargets, Collection<AbstractLocation> locationTargets, float power) {
        this.cause = cause == null ? SkillTriggers.DEFAULT : cause;
        this.caster = caster; this.trigger = trigger; this.origin = origin; this.power = power;
        this.entityTargets = entityTargets == null ? new ArrayList<>() : new ArrayList<>(entityTargets);
        this.locationTargets = locationTargets == null ? new ArrayList<>() : new ArrayList<>(locationTargets);
    }

    @Override public SkillCaster getCaster() { return caster; }
    @Override public SkillTrigger getCause() { return cause; }
    @Override public AbstractEntity getTrigger() { return trigger; }
    @Override public AbstractLocation getOrigin() { return origin; }
    @Override public Collection<AbstractEntity> getEntityTargets() { return entityTargets; }
    @Override public Collection<AbstractLocation> getLocationTargets() { return locationTargets; }
    @Override public void setEntityTargets(Collection<AbstractEntity> targets) { this.entityTargets = targets == null ? new ArrayList<>() : new ArrayList<>(targets); }
    @Override public void setEntityTarget(AbstractEntity target) { setEntityTargets(target == null ? null : List.of(target)); }
    @Override public VariableRegistry getVariables() { return variables; }
    @Override public Optional<Object> getMetadata(String key) { return Optional.ofNullable(metadata.get(key)); }
    @Override public <T> Optional<T> getMetadata(Class<T> type, String key) {
        Object o = metadata.get(key);
        return type.isInstance(o) ? Optional.of(type.cast(o)) : Optional.empty();
    }
    @Override public SkillMetadataImpl setMetadata(String key, Object value) {
        if (value == null) metadata.remove(key); else metadata.put(key, value);
        return this;
    }
    @Override public boolean isCancelled() { return cancelled[0]; }
    @Override public void setCancelled(boolean c) { cancelled[0] = c; }

    @Override public Optional<StatSnapshot> getCasterStats() {
        if (casterStats != null) return Optional.of(casterStats);
        return caster instanceof PlayerData pd ? Optional.of(pd.getStatRegistry()) : Optional.empty();
    }
    public void setCasterStats(StatSnapshot stats) { this.casterStats = stats; }

    /** Same run: shares variables, metadata and cancel state; own targets. */
    public SkillMetadataImpl copy() {
        SkillMetadataImpl m = new SkillMetadataImpl(cause, caster, trigger, origin, entityTargets, locationTargets, power);
        m.metadata = metadata; m.variables = variables; m.cancelled = cancelled; m.casterStats = casterStats;
        return m;
    }

    @Override public SkillMetadataImpl deepClone() {
        SkillMetadataImpl m = new SkillMetadataImpl(cause, caster, trigger, origin, entityTargets, locationTargets, power);
        m.metadata.putAll(metadata); m.variables = variables.copy(); m.casterStats = casterStats;
        m.cancelled = new boolean[]{cancelled[0]};
        return m;
    }
}

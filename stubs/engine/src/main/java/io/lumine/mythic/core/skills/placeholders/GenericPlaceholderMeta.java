// Stand-in for the skill engine's free-standing placeholder metadata (outside a skill run).
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class GenericPlaceholderMeta implements PlaceholderMeta {
    private final SkillCaster caster;
    private final AbstractEntity trigger;
    protected final Map<String, Object> metadata = new ConcurrentHashMap<>();
    private final VariableRegistry variables = new VariableRegistry();

    public GenericPlaceholderMeta(SkillCaster caster, AbstractEntity trigger) { this.caster = caster; this.trigger = trigger; }

    @Override public SkillCaster getCaster() { return caster; }
    @Override public AbstractEntity getTrigger() { return trigger; }
    @Override public VariableRegistry getVariables() { return variables; }
    @Override public Optional<Object> getMetadata(String key) { return Optional.ofNullable(metadata.get(key)); }
    @Override public <T> Optional<T> getMetadata(Class<T> type, String key) {
        Object o = metadata.get(key);
        return type.isInstance(o) ? Optional.of(type.cast(o)) : Optional.empty();
    }
    @Override public GenericPlaceholderMeta setMetadata(String key, Object value) {
        if (value == null) metadata.remove(key); else metadata.put(key, value);
        return this;
    }
}

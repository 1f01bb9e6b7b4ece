// Stand-in for the skill engine's state of one skill run: caster, trigger, origin, targets, metadata and variables.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import java.util.Collection;
import java.util.Optional;

public interface SkillMetadata extends io.lumine.mythic.core.skills.placeholders.PlaceholderMeta {
    SkillCaster getCaster();
    SkillTrigger getCause();
    AbstractEntity getTrigger();
    AbstractLocation getOrigin();
    Collection<AbstractEntity> getEntityTargets();
    Collection<AbstractLocation> getLocationTargets();
    void setEntityTargets(Collection<AbstractEntity> targets);
    void setEntityTarget(AbstractEntity target);
    VariableRegistry getVariables();
    Optional<Object> getMetadata(String key);
    <T> Optional<T> getMetadata(Class<T> type, String key);
    SkillMetadata setMetadata(String key, Object value);
    boolean isCancelled();
    void setCancelled(boolean cancelled);
    SkillMetadata deepClone();
    Optional<io.lumine.mythic.api.skills.stats.StatSnapshot> getCasterStats();
}

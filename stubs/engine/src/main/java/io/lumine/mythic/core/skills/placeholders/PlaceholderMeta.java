// Stand-in for the skill engine's placeholder metadata: who casts, what triggered, metadata and variables.
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import java.util.Optional;

public interface PlaceholderMeta {
    SkillCaster getCaster();
    AbstractEntity getTrigger();
    VariableRegistry getVariables();
    Optional<Object> getMetadata(String key);
    <T> Optional<T> getMetadata(Class<T> type, String key);
    PlaceholderMeta setMetadata(String key, Object value);
}

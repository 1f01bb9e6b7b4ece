// Stand-in for the skill engine's targeter returning entities.
package io.lumine.mythic.api.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import java.util.Collection;

public interface IEntityTargeter extends ISkillTargeter {
    Collection<AbstractEntity> getEntities(SkillMetadata data);
}

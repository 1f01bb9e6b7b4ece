// Stand-in for the skill engine's condition checked on one entity.
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;

public interface IEntityCondition extends ISkillCondition {
    boolean check(AbstractEntity entity);
}

// Stand-in for the skill engine's mechanic run once per entity target.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;

public interface ITargetedEntitySkill extends ISkillMechanic {
    SkillResult castAtEntity(SkillMetadata data, AbstractEntity target);
}

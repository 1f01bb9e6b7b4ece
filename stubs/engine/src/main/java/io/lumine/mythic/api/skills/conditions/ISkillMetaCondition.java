// Stand-in for the skill engine's condition checked on the whole skill metadata.
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.skills.SkillMetadata;

public interface ISkillMetaCondition extends ISkillCondition {
    boolean check(SkillMetadata data);
}

// Stand-in for the skill engine's mechanic run once per cast, without targets.
package io.lumine.mythic.api.skills;

public interface INoTargetSkill extends ISkillMechanic {
    SkillResult cast(SkillMetadata data);
}

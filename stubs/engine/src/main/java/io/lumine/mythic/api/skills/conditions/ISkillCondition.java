// Stand-in for the skill engine's common condition type.
package io.lumine.mythic.api.skills.conditions;

public interface ISkillCondition {}

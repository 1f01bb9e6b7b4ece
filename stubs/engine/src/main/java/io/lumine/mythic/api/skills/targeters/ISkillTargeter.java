// Stand-in for the skill engine's common targeter type.
package io.lumine.mythic.api.skills.targeters;

public interface ISkillTargeter {}

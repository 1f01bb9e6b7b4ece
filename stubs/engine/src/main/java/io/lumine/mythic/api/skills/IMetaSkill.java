// Stand-in for the skill engine's marker of a mechanic that runs a whole skill.
package io.lumine.mythic.api.skills;

public interface IMetaSkill {}

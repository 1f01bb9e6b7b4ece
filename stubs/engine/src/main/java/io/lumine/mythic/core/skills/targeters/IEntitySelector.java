// Stand-in for the skill engine's marker of a targeter that selects entities.
package io.lumine.mythic.core.skills.targeters;

public interface IEntitySelector {}

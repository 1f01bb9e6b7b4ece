// Stand-in for the skill engine's marker of a targeter that selects locations.
package io.lumine.mythic.core.skills.targeters;

public interface ILocationSelector {}

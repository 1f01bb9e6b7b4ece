// Stand-in for the skill engine's owner of stat modifiers (a spell, an archetype, a cast...).
package io.lumine.mythic.core.skills.stats;

public interface StatSource {}

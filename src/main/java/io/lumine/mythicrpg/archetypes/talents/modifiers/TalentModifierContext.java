/*
 * Carries a talent and its rank in skill metadata for placeholder evaluation.
 */
package io.lumine.mythicrpg.archetypes.talents.modifiers;

import io.lumine.mythicrpg.archetypes.talents.Talent;

public record TalentModifierContext(Talent talent, int rank)
{
}

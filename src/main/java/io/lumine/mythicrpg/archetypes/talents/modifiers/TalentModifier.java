/*
 * Base type for named values that belong to a talent and are computed from a level.
 */
package io.lumine.mythicrpg.archetypes.talents.modifiers;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import lombok.Data;

@Data
public abstract class TalentModifier
{
    private final Talent talent;

    public TalentModifier(Talent talent)
    {
        this.talent = talent;
    }

    public abstract String getKey();

    public abstract double getValue(int level);

    /**
     * Subclasses that do not use placeholders need not override this, because the context is
     * simply ignored.
     */
    public double getValue(int level, PlaceholderContext context)
    {
        return getValue(level);
    }
}

/*
 * A talent modifier whose key and value come from a LeveledFormula parsed from a single config
 * line. The formula is evaluated at a level, with or without a placeholder context.
 */
package io.lumine.mythicrpg.archetypes.talents.modifiers;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.utils.LeveledFormula;

public class FormulaicTalentModifier extends TalentModifier
{
    private final LeveledFormula formula;

    public FormulaicTalentModifier(Talent talent, String line)
    {
        super(talent);
        this.formula = new LeveledFormula(line, "Talent modifier");
    }

    @Override
    public String getKey()
    {
        return this.formula.getKey();
    }

    @Override
    public double getValue(int level)
    {
        return this.formula.evaluate(level);
    }

    /**
     * Overrides the base class fallback, which drops the context, so placeholders in the formula
     * are resolved.
     */
    @Override
    public double getValue(int level, PlaceholderContext context)
    {
        return this.formula.evaluate(level, context);
    }
}

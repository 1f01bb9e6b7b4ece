/*
 * Backs a spell modifier with a LeveledFormula parsed from one config line; the key and both
 * getValue overloads delegate to that formula, so the context overload uses the formula's own
 * placeholder evaluation instead of the base fallback.
 */
package io.lumine.mythicrpg.skills.modifiers;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.utils.LeveledFormula;

public class FormulaicSpellModifier extends SpellModifier {
    private final LeveledFormula formula;

    public FormulaicSpellModifier(Spell spell, String line) {
        super(spell);
        this.formula = new LeveledFormula(line, "Spell modifier");
    }

    @Override
    public String getKey() {
        return formula.getKey();
    }

    @Override
    public double getValue(int level) {
        return formula.evaluate(level);
    }

    @Override
    public double getValue(int level, PlaceholderContext context) {
        return formula.evaluate(level, context);
    }
}

/*
 * Compiles a configured arithmetic expression in x into an experience curve. The Formula text is
 * read and built with exp4j once, at construction, and then reused for every level lookup.
 */
package io.lumine.mythicrpg.experience.curves;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythicrpg.config.Scope;
import io.lumine.mythicrpg.experience.ExperienceCurve;
import io.lumine.mythicrpg.experience.ExperienceManager;

import java.io.File;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class ExperienceFormula extends ExperienceCurve {

	private static final StringProp FORMULA = Property.String(Scope.NONE, "Formula");

	private final Expression formula;

	public ExperienceFormula(ExperienceManager manager, Pack pack, File file, String key) {
		super(manager, pack, file, key);
		// Only x is declared as a variable, so a formula using any other name fails here and the
		// curve is never built.
		this.formula = new ExpressionBuilder(FORMULA.fget(file, this)).variable("x").build();
	}

	@Override
	public double getExperienceForLevel(int currentLevel) {
		// The level is substituted for x and the expression is evaluated. For example, with the
		// formula 100*x^2 and level 3, the result is 900.0.
		return this.formula.setVariable("x", (double) currentLevel).evaluate();
	}
}

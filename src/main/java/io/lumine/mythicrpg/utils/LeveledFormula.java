/*
 * Parses a config line into a key and a math formula in the variable level, then evaluates it for
 * a given level. Plain formulas are compiled once at construction, while formulas with
 * placeholders are resolved against the caller's context on each call and then compiled through
 * the cached path. A missing or invalid formula is logged and evaluates to 0.
 */
package io.lumine.mythicrpg.utils;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.math.MathExpressions;

import net.objecthunter.exp4j.Expression;

public class LeveledFormula {

    private static final String LEVEL_VARIABLE = "level";

    private final String key;
    private final String description;
    private final String formula;
    /**
     * For a valid formula exactly one of template and placeholderFormula is set; both are null
     * when the formula is missing or failed to compile.
     */
    private final Expression template;
    private final PlaceholderString placeholderFormula;

    public LeveledFormula(String line, String description) {
        // Splits at the first run of whitespace: "damage  10 + level * 2" gives key "damage" and
        // formula "10 + level * 2", and a line with no whitespace leaves the formula null.
        String[] parts = line.trim().split("\\s+", 2);
        this.key = parts[0];
        this.description = description;
        this.formula = parts.length < 2 ? null : parts[1];
        if (this.formula == null) {
            MythicLogger.error(description + " '" + this.key + "' has no formula.");
            this.template = null;
            this.placeholderFormula = null;
        } else if (containsPlaceholder(this.formula)) {
            this.template = null;
            this.placeholderFormula = PlaceholderString.of(this.formula);
        } else {
            this.template = compile(this.formula, description);
            this.placeholderFormula = null;
        }
    }

    public double evaluate(int level) {
        return this.evaluate(level, PlaceholderContext.of());
    }

    public double evaluate(int level, PlaceholderContext context) {
        // The placeholder path is checked first, so a null template here means a missing or
        // uncompilable formula.
        if (this.placeholderFormula != null) {
            return this.evaluateWithPlaceholders(level, context);
        }
        if (this.template == null) {
            return 0.0D;
        }
        return MathExpressions.instantiate(this.template)
                .setVariable(LEVEL_VARIABLE, level)
                .evaluate();
    }

    private double evaluateWithPlaceholders(int level, PlaceholderContext context) {
        // Declared outside the try so the error message shows the resolved text when resolution
        // succeeded but parsing failed, and the raw formula otherwise.
        String resolved = null;
        try {
            resolved = this.placeholderFormula.get(casterScoped(context));
            return MathExpressions.instantiateCached(resolved, new String[]{LEVEL_VARIABLE})
                    .setVariable(LEVEL_VARIABLE, level)
                    .evaluate();
        } catch (Exception ex) {
            MythicLogger.error("Invalid resolved formula '" + (resolved != null ? resolved : this.formula) + "' on "
                    + this.description.toLowerCase() + " '" + this.key + "'.");
            return 0.0D;
        }
    }

    /**
     * When the context's meta has a caster with an entity, a copy of the context is rebuilt with
     * that entity and its location; otherwise the context is returned unchanged.
     */
    private static PlaceholderContext casterScoped(PlaceholderContext context) {
        PlaceholderMeta meta = context.meta();
        if (meta == null || meta.getCaster() == null) {
            return context;
        }
        AbstractEntity casterEntity = meta.getCaster().getEntity();
        if (casterEntity == null) {
            return context;
        }
        return context.toBuilder().entity(casterEntity).location(casterEntity.getLocation()).build();
    }

    private static boolean containsPlaceholder(String formula) {
        return formula.indexOf('<') >= 0 || formula.indexOf('%') >= 0;
    }

    private Expression compile(String formula, String description) {
        try {
            return MathExpressions.compileTemplate(formula, new String[]{LEVEL_VARIABLE});
        } catch (Exception ex) {
            MythicLogger.error("Invalid formula '" + formula + "' on " + description.toLowerCase() + " '" + this.key + "'.");
            return null;
        }
    }

    public String getKey() {
        return this.key;
    }
}

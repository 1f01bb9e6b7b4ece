// Stand-in for the skill engine's math helper over exp4j: compiled templates cached per formula and variables.
package io.lumine.mythic.core.utils.math;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MathExpressions {
    private static final Map<String, Expression> CACHE = new ConcurrentHashMap<>();

    private MathExpressions() {}

    public static Expression compileTemplate(String formula, String[] variables) {
        return new ExpressionBuilder(formula).variables(variables).build();
    }

    public static Expression instantiate(Expression template) { return new Expression(template); }

    public static Expression instantiateCached(String formula, String[] variables) {
        String key = formula + "|" + String.join(",", Arrays.stream(variables).sorted().toList());
        return instantiate(CACHE.computeIfAbsent(key, k -> compileTemplate(formula, variables)));
    }
}

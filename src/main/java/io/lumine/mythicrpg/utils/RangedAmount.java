/*
 * Turns an amount string into a RangedDouble, first evaluating any math so the range parser
 * receives plain numbers.
 */
package io.lumine.mythicrpg.utils;

import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.utils.math.MathExpressions;

import java.util.OptionalDouble;

public final class RangedAmount {

    /**
     * ">=" and "<=" come before ">" and "<", so ">=5" is not read as ">" followed by "=5".
     */
    private static final String[] COMPARATORS = new String[] {">=", "<=", ">", "<"};

    private RangedAmount() {
    }

    public static RangedDouble parse(String amount) {
        String value = amount.trim();
        for (String comparator : COMPARATORS) {
            if (value.startsWith(comparator)) {
                return new RangedDouble(comparator + evaluate(value.substring(comparator.length())));
            }
        }
        // Single values are evaluated, so "2*3" becomes "6.0" and "-5" stays a negative number,
        // while "1-5" or "1to5" is passed on unchanged as a range.
        if (!value.contains("to") && (value.startsWith("-") || !value.contains("-"))) {
            return new RangedDouble(String.valueOf(evaluate(value)));
        }
        return new RangedDouble(value);
    }

    private static double evaluate(String value) {
        OptionalDouble plain = Numbers.parseDouble(value);
        return plain.isPresent() ? plain.getAsDouble() : MathExpressions.instantiateCached(value, new String[0]).evaluate();
    }
}

/*
 * Gives experience code one spelling for lookup keys and one printed form for amounts; both
 * methods are pure functions of their argument.
 */
package io.lumine.mythicrpg.experience;

import java.util.Locale;

/**
 * Shared text forms for experience: lookup keys and displayed amounts.
 */
public final class ExperienceFormatting {

    private ExperienceFormatting() {
    }

    /**
     * Trims and lower-cases with Locale.ROOT, so keys match whatever the server locale; null stays
     * null. Underscores are kept, so "BREAK_BLOCK" and "BREAKBLOCK" stay distinct keys.
     */
    public static String normalizeKey(String key) {
        // Example: " Break_Block " becomes "break_block".
        return key == null ? null : key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Whole amounts print without decimals ("40"), others with up to two ("12.5", "0.33").
     */
    public static String formatAmount(double amount) {
        // Infinity is excluded because casting it to long would give Long.MAX_VALUE; NaN fails the
        // equality and is formatted as text.
        if (amount == Math.rint(amount) && !Double.isInfinite(amount)) {
            return String.valueOf((long) amount);
        }
        String text = String.format(Locale.ROOT, "%.2f", amount);
        // Trailing zeros of the fraction are dropped: 12.50 becomes 12.5.
        return text.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}

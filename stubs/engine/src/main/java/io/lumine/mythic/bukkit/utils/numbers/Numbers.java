// Stand-in for the utility library's number helpers: lenient parsing, clamping, rounding, random ints.
package io.lumine.mythic.bukkit.utils.numbers;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.concurrent.ThreadLocalRandom;

public final class Numbers {
    private Numbers() {}

    public static OptionalInt parseInteger(String s) {
        if (s == null) return OptionalInt.empty();
        try { return OptionalInt.of(Integer.parseInt(s.trim())); } catch (NumberFormatException e) { return OptionalInt.empty(); }
    }

    public static OptionalDouble parseDouble(String s) {
        if (s == null) return OptionalDouble.empty();
        try { return OptionalDouble.of(Double.parseDouble(s.trim())); } catch (NumberFormatException e) { return OptionalDouble.empty(); }
    }

    public static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    public static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }

    /** Rounds half up to two decimal places. */
    public static double round(double value) { return Math.round(value * 100.0) / 100.0; }

    /** A random int from 0 (inclusive) to bound (exclusive). */
    public static int randomInt(int bound) { return ThreadLocalRandom.current().nextInt(bound); }
}

// Stand-in for the utility library's number range: "5", "1-5", "1to5", ">2", ">=2", "<3", "<=3";
// equals(number) tells whether the number lies in the range.
package io.lumine.mythic.bukkit.utils.numbers;

public class RangedDouble {
    protected final double min, max;
    protected final boolean minInclusive, maxInclusive;
    private final String text;

    public RangedDouble(String value) {
        String s = value == null ? "" : value.trim().replace(" ", "");
        this.text = s;
        double lo = Double.NEGATIVE_INFINITY, hi = Double.POSITIVE_INFINITY; boolean loIn = true, hiIn = true;
        if (s.startsWith(">=")) lo = Double.parseDouble(s.substring(2));
        else if (s.startsWith("<=")) hi = Double.parseDouble(s.substring(2));
        else if (s.startsWith(">")) { lo = Double.parseDouble(s.substring(1)); loIn = false; }
        else if (s.startsWith("<")) { hi = Double.parseDouble(s.substring(1)); hiIn = false; }
        else {
            int to = s.indexOf("to");
            int dash = s.indexOf('-', 1);
            if (to > 0) { lo = Double.parseDouble(s.substring(0, to)); hi = Double.parseDouble(s.substring(to + 2)); }
            else if (dash > 0) { lo = Double.parseDouble(s.substring(0, dash)); hi = Double.parseDouble(s.substring(dash + 1)); }
            else { lo = hi = Double.parseDouble(s); }
        }
        this.min = lo; this.max = hi; this.minInclusive = loIn; this.maxInclusive = hiIn;
    }

    public double getMin() { return min; }
    public double getMax() { return max; }

    /** Whether the number is in the range. */
    public boolean contains(double v) {
        return (minInclusive ? v >= min : v > min) && (maxInclusive ? v <= max : v < max);
    }

    /** For a number: whether it is in the range; for another range: the same text. */
    @Override public boolean equals(Object o) {
        if (o instanceof Number n) return contains(n.doubleValue());
        return o instanceof RangedDouble r && r.getClass() == getClass() && r.text.equals(text);
    }

    @Override public int hashCode() { return text.hashCode(); }
    @Override public String toString() { return text; }
}

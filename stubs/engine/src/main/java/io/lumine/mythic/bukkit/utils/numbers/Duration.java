// Stand-in for the utility library's duration: an amount in a unit, readable in ticks, ms or seconds.
// Text form: a number with an optional suffix ("10t", "2s", "500ms", "1m", "1h"); a bare number uses the default unit.
package io.lumine.mythic.bukkit.utils.numbers;

public class Duration {
    private final double amount;
    private final DurationUnit unit;

    public Duration(double amount, DurationUnit unit) { this.amount = amount; this.unit = unit; }

    public static Duration parse(String text, DurationUnit defaultUnit) {
        String s = text.trim().toLowerCase(java.util.Locale.ROOT);
        for (DurationUnit u : new DurationUnit[]{DurationUnit.MILLISECONDS, DurationUnit.TICKS, DurationUnit.SECONDS, DurationUnit.MINUTES, DurationUnit.HOURS}) {
            if (s.endsWith(u.getSuffix())) {
                String n = s.substring(0, s.length() - u.getSuffix().length()).trim();
                if (!n.isEmpty() && (Character.isDigit(n.charAt(n.length() - 1)) || n.endsWith("."))) return new Duration(Double.parseDouble(n), u);
            }
        }
        return new Duration(Double.parseDouble(s), defaultUnit);
    }

    public double getAmount() { return amount; }
    public DurationUnit getUnit() { return unit; }
    public long getMilliseconds() { return Math.round(amount * unit.getMillis()); }
    public int getTicks() { return (int) (getMilliseconds() / 50); }
    public double getSeconds() { return getMilliseconds() / 1000.0; }

    @Override public String toString() { return (amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount)) + unit.getSuffix(); }
}

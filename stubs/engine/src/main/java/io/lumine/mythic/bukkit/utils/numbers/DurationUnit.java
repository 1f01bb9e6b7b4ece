// Stand-in for the utility library's duration unit (milliseconds per unit; a tick is 50 ms).
package io.lumine.mythic.bukkit.utils.numbers;

public enum DurationUnit {
    MILLISECONDS(1, "ms"), TICKS(50, "t"), SECONDS(1000, "s"), MINUTES(60_000, "m"), HOURS(3_600_000, "h");

    private final long millis;
    private final String suffix;

    DurationUnit(long millis, String suffix) { this.millis = millis; this.suffix = suffix; }

    public long getMillis() { return millis; }
    public String getSuffix() { return suffix; }
}

// Stand-in for the skill engine's stat kind: key, base/min/max value and enabled flag, set from the stat
// settings (packs' stats.yml) when the stat manager initializes it; a stat without settings is disabled.
package io.lumine.mythic.core.skills.stats;

import io.lumine.mythic.api.config.MythicConfig;

public class StatType {
    private final String key;
    private double baseValue = 0, minValue = -Double.MAX_VALUE, maxValue = Double.MAX_VALUE;
    private boolean enabled;
    private boolean initialized;

    public StatType(String key) { this.key = key; }

    public void initialize(StatExecutor manager) {
        MythicConfig c = manager.getSettings(key);
        if (c != null) {
            baseValue = c.getDouble("BaseValue", baseValue);
            minValue = c.getDouble("MinValue", minValue);
            maxValue = c.getDouble("MaxValue", maxValue);
        }
        enabled = c != null && c.getBoolean("Enabled", true);
        this.initialized = true;
    }

    public String getKey() { return key; }
    public boolean isEnabled() { return enabled; }
    public boolean isInitialized() { return initialized; }
    public double getBaseValue() { return baseValue; }
    public double getMinValue() { return minValue; }
    public double getMaxValue() { return maxValue; }
    @Override public String toString() { return key; }
}

/*
 * Immutable swap settings whose constructor clamps its inputs: a null mode becomes PER_CLASS, a
 * negative cooldown or cost becomes zero, and a null permission becomes an empty string.
 */
package io.lumine.mythicrpg.archetypes;

public class SwapRules {
    private final SwapLevelMode levelMode;
    private final int cooldownSeconds;
    private final double cost;
    private final String permission;

    public SwapRules(SwapLevelMode levelMode, int cooldownSeconds, double cost, String permission) {
        this.levelMode = levelMode == null ? SwapLevelMode.PER_CLASS : levelMode;
        // For example, a cooldown of -5 is stored as 0, while positive values are kept unchanged.
        this.cooldownSeconds = Math.max(0, cooldownSeconds);
        this.cost = Math.max(0.0, cost);
        this.permission = permission == null ? "" : permission;
    }

    public static SwapRules defaults() {
        return new SwapRules(SwapLevelMode.PER_CLASS, 0, 0.0d, "");
    }

    public SwapLevelMode getLevelMode() {
        return this.levelMode;
    }

    public int getCooldownSeconds() {
        return this.cooldownSeconds;
    }

    public double getCost() {
        return this.cost;
    }

    public String getPermission() {
        return this.permission;
    }
}

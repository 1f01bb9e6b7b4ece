// Stand-in for the skill engine's stat modifier operations.
package io.lumine.mythic.core.skills.stats;

public enum StatModifierType {
    ADDITIVE, ADDITIVE_MULTIPLIER, COMPOUND_MULTIPLIER, SETTER;

    /** The type named (any case), or null. */
    public static StatModifierType get(String name) {
        if (name == null) return null;
        for (StatModifierType t : values()) if (t.name().equalsIgnoreCase(name.trim())) return t;
        return null;
    }

    /** base + additive, times (1 + additive multipliers), times each compound multiplier; a setter wins. */
    public static double apply(double base, java.util.Map<StatModifierType, Double> mods) {
        if (mods.containsKey(SETTER)) return mods.get(SETTER);
        double v = base + mods.getOrDefault(ADDITIVE, 0.0);
        v *= 1 + mods.getOrDefault(ADDITIVE_MULTIPLIER, 0.0);
        return v * mods.getOrDefault(COMPOUND_MULTIPLIER, 1.0);
    }
}

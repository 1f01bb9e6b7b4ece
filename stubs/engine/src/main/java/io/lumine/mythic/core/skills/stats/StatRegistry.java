// Stand-in for the skill engine's per-player stats: a base value per stat and modifiers per source and
// operation; a value is recomputed when its stat is dirty.
package io.lumine.mythic.core.skills.stats;

import io.lumine.mythic.api.skills.stats.StatSnapshot;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class StatRegistry implements StatSnapshot {
    private record Mod(StatModifierType type, double value) {}

    private final Map<StatType, Double> baseValues = new ConcurrentHashMap<>();
    private final Map<StatType, Map<StatSource, Mod>> modifiers = new ConcurrentHashMap<>();
    private final Map<StatType, Double> values = new ConcurrentHashMap<>();
    private final Set<StatType> dirty = ConcurrentHashMap.newKeySet();

    @Override public double get(StatType type) {
        if (type == null) return 0;
        if (dirty.remove(type) || !values.containsKey(type)) values.put(type, compute(type));
        return values.get(type);
    }

    private double compute(StatType type) {
        Map<StatModifierType, Double> sums = new EnumMap<>(StatModifierType.class);
        for (Mod m : modifiers.getOrDefault(type, Map.of()).values()) {
            if (m.type == StatModifierType.COMPOUND_MULTIPLIER) sums.merge(m.type, m.value, (a, b) -> a * b);
            else sums.merge(m.type, m.value, Double::sum);
        }
        double v = StatModifierType.apply(baseValues.getOrDefault(type, type.getBaseValue()), sums);
        return Math.max(type.getMinValue(), Math.min(type.getMaxValue(), v));
    }

    public void putBaseValue(StatType type, double value) { putBaseValueSilently(type, value); updateDirtyStats(); }
    public void putBaseValueSilently(StatType type, double value) { baseValues.put(type, value); dirty.add(type); }
    public void putValue(StatType type, StatSource source, StatModifierType op, double value) { putValueSilently(type, source, op, value); updateDirtyStats(); }
    public void putValueSilently(StatType type, StatSource source, StatModifierType op, double value) {
        modifiers.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(source, new Mod(op, value));
        dirty.add(type);
    }
    public void removeValue(StatType type, StatSource source) { removeValueSilently(type, source); updateDirtyStats(); }
    public void removeValueSilently(StatType type, StatSource source) {
        Map<StatSource, Mod> m = modifiers.get(type);
        if (m != null && m.remove(source) != null) dirty.add(type);
    }
    /** Recomputes every stat changed since the last update. */
    public void updateDirtyStats() { for (StatType t : new ArrayList<>(dirty)) { dirty.remove(t); values.put(t, compute(t)); } }
}

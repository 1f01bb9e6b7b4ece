/*
 * Holds one stat adjustment that a cast applies, and parses lists of them from config. load
 * accepts either a section keyed by stat name, with Value or Amount and an optional Operation, or
 * a string list of lines in the form "STAT value [OPERATION]". Entries whose stat the stat manager
 * does not know, or whose value is not a number, are logged and dropped. Every path returns an
 * unmodifiable list.
 */
package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class CastStatModifier {
    private final StatType statType;
    private final StatModifierType operation;
    private final double value;

    public CastStatModifier(StatType statType, StatModifierType operation, double value) {
        this.statType = statType;
        this.operation = operation;
        this.value = value;
    }

    /**
     * A null config or a missing path gives an empty list rather than an error.
     */
    public static List<CastStatModifier> load(MythicConfig config, String path) {
        if (config == null || !config.contains(path)) {
            return Collections.emptyList();
        }
        if (config.isConfigurationSection(path)) {
            return loadSection(config, path);
        }
        return loadList(config.getStringList(path));
    }

    public static List<CastStatModifier> loadList(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return Collections.emptyList();
        }
        List<CastStatModifier> modifiers = new ArrayList<>();
        for (String line : lines) {
            parseLine(line).ifPresent(modifiers::add);
        }
        // List.copyOf makes the result unmodifiable, so callers cannot change a loaded modifier
        // set.
        return List.copyOf(modifiers);
    }

    private static List<CastStatModifier> loadSection(MythicConfig config, String path) {
        List<CastStatModifier> modifiers = new ArrayList<>();
        for (String key : config.getKeys(path)) {
            String statPath = path + "." + key;
            // Value takes precedence over Amount, and 0.0 is used when neither is present.
            double value = config.getDouble(statPath + ".Value", config.getDouble(statPath + ".Amount", 0.0));
            StatModifierType operation = parseOperation(config.getString(statPath + ".Operation", "ADDITIVE"));
            // resolveStat has already logged an unknown stat, so here it is just skipped.
            resolveStat(key).ifPresent(stat -> modifiers.add(new CastStatModifier(stat, operation, value)));
        }
        return List.copyOf(modifiers);
    }

    private static Optional<CastStatModifier> parseLine(String line) {
        if (line == null || line.isBlank()) {
            return Optional.empty();
        }
        // Splits on runs of whitespace, so a line such as "SPEED   0.2 multiply" yields three
        // tokens. Any tokens after the third are ignored, and the stat name is passed on with its
        // case unchanged.
        String[] split = line.trim().split("\\s+");
        if (split.length < 2) {
            MythicLogger.error("Invalid casting stat modifier: {0}", line);
            return Optional.empty();
        }
        String statName = split[0];
        double value;
        try {
            value = Double.parseDouble(split[1]);
        } catch (NumberFormatException ex) {
            MythicLogger.error("Invalid casting stat modifier value {0} in line: {1}", split[1], line);
            return Optional.empty();
        }
        // With no third token, the operation defaults to ADDITIVE.
        StatModifierType operation = split.length > 2 ? parseOperation(split[2]) : StatModifierType.ADDITIVE;
        return resolveStat(statName).map(stat -> new CastStatModifier(stat, operation, value));
    }

    private static Optional<StatType> resolveStat(String statName) {
        Optional<StatType> maybeStat = MythicBukkit.inst().getStatManager().getStat(statName);
        if (maybeStat.isEmpty()) {
            MythicLogger.error("Invalid casting stat modifier stat: {0}", statName);
        }
        return maybeStat;
    }

    /**
     * Upper-cases with Locale.ROOT so the match does not depend on the server locale. Unrecognised
     * names fall back to ADDITIVE without any log message, unlike bad stats or values.
     */
    private static StatModifierType parseOperation(String raw) {
        if (raw == null || raw.isBlank()) {
            return StatModifierType.ADDITIVE;
        }
        StatModifierType operation = StatModifierType.get(raw.trim().toUpperCase(Locale.ROOT));
        return operation != null ? operation : StatModifierType.ADDITIVE;
    }

    public StatType getStatType() {
        return statType;
    }

    public StatModifierType getOperation() {
        return operation;
    }

    public double getValue() {
        return value;
    }
}

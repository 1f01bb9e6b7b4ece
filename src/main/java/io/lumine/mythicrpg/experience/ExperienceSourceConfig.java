/*
 * Reads typed values from a raw YAML map without throwing on bad data. Each getter falls back to
 * its default when the map or the value is missing or unreadable. The Amounts parsers share
 * parseStringAmounts, which normalizes keys, and then map those keys onto materials or entity
 * types, dropping names that match neither.
 */
package io.lumine.mythicrpg.experience;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * Typed readers over one entry of a group's "Sources" list (a raw YAML map). A missing or
 * unreadable value gives the default. Per-key amounts are read from the entry's "Amounts" map,
 * e.g. {@code Amounts: {STONE: 2, DIAMOND_ORE: "<caster.level> * 5"}}; "Default" is the amount for
 * keys not listed.
 */
public final class ExperienceSourceConfig {

    private static final String AMOUNTS = "Amounts";
    private static final String DEFAULT = "Default";

    private ExperienceSourceConfig() {
    }

    /**
     * Non-string elements are turned into text and null elements are skipped, so [1, null, "a"]
     * gives ["1", "a"].
     */
    public static List<String> getStringList(Map<?, ?> config, String key) {
        Object value = config == null ? null : config.get(key);
        if (value instanceof List<?> list) {
            List<String> lines = new ArrayList<>();
            for (Object line : list) {
                if (line != null) lines.add(String.valueOf(line));
            }
            return lines;
        }
        // A single value is read as a one-line list.
        return value == null ? Collections.emptyList() : List.of(String.valueOf(value));
    }

    public static boolean getBoolean(Map<?, ?> config, String key, boolean def) {
        Object value = config == null ? null : config.get(key);
        if (value instanceof Boolean bool) return bool;
        // Text is true only for "true" in any case; "yes" or "1" read as false, not as the
        // default.
        return value == null ? def : Boolean.parseBoolean(String.valueOf(value).trim());
    }

    public static double getDouble(Map<?, ?> config, String key, double def) {
        Object value = config == null ? null : config.get(key);
        // YAML numbers of any width are accepted as they are.
        if (value instanceof Number number) return number.doubleValue();
        if (value == null) return def;
        try {
            // Quoted numbers such as "2.5" are parsed; any other text falls back to the default.
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static String getString(Map<?, ?> config, String key, String def) {
        Object value = config == null ? null : config.get(key);
        // Any non-null value is turned into text, so a number 5 gives "5".
        return value == null ? def : String.valueOf(value);
    }

    /**
     * The amount under key, or def when the key is missing; a number stays constant, any other
     * text is a placeholder. Null only when both are empty.
     */
    public static ExperienceAmount getPlaceholder(Map<?, ?> config, String key, String def) {
        ExperienceAmount amount = ExperienceAmount.of(config == null ? null : config.get(key));
        return amount != null ? amount : ExperienceAmount.of(def);
    }

    /**
     * The "Default" amount, or null when none is configured (then unlisted keys grant nothing).
     */
    public static ExperienceAmount getDefaultAmount(Map<?, ?> config) {
        return ExperienceAmount.of(config == null ? null : config.get(DEFAULT));
    }

    /**
     * Amounts keyed by material name (any case); unknown names are skipped.
     */
    public static Map<Material, ExperienceAmount> parseMaterialAmounts(Map<?, ?> config) {
        Map<Material, ExperienceAmount> result = new HashMap<>();
        parseStringAmounts(config).forEach((key, amount) -> {
            // Keys arrive lower-cased from parseStringAmounts, so they are upper-cased again
            // before matching a material name.
            Material material = Material.matchMaterial(key.toUpperCase(Locale.ROOT));
            if (material != null) result.put(material, amount);
        });
        return result;
    }

    /**
     * Amounts keyed by entity type name (any case); unknown names are skipped.
     */
    public static Map<EntityType, ExperienceAmount> parseEntityTypeAmounts(Map<?, ?> config) {
        Map<EntityType, ExperienceAmount> result = new HashMap<>();
        parseStringAmounts(config).forEach((key, amount) -> {
            try {
                // valueOf needs the exact constant name, so "zombie" is upper-cased to ZOMBIE
                // first; a name that is not a constant throws and is skipped.
                result.put(EntityType.valueOf(key.toUpperCase(Locale.ROOT)), amount);
            } catch (IllegalArgumentException ignored) {
                // Not an entity type.
            }
        });
        return result;
    }

    /**
     * Amounts keyed by {@link ExperienceFormatting#normalizeKey normalized} name. Entries whose
     * value is missing or empty are left out, so every value is non-null.
     */
    public static Map<String, ExperienceAmount> parseStringAmounts(Map<?, ?> config) {
        Map<String, ExperienceAmount> result = new HashMap<>();
        Object value = config == null ? null : config.get(AMOUNTS);
        // A missing Amounts entry, or one that is not a map, gives an empty result.
        if (!(value instanceof Map<?, ?> amounts)) return result;
        for (Map.Entry<?, ?> entry : amounts.entrySet()) {
            ExperienceAmount amount = ExperienceAmount.of(entry.getValue());
            if (entry.getKey() != null && amount != null) {
                // Keys that normalize alike, such as "Stone" and "STONE", collide, and the entry
                // met later in iteration overwrites the earlier one.
                result.put(ExperienceFormatting.normalizeKey(String.valueOf(entry.getKey())), amount);
            }
        }
        return result;
    }
}

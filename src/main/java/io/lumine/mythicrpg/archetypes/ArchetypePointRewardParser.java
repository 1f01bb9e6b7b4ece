/*
 * Turns an archetype's PointRewards YAML list into a map from level to point type to amount. Each
 * entry names a point type, which must pass validation, and can grant a flat PerLevel amount on
 * every level after the starting level up to the maximum. It can also add amounts at the levels
 * listed under SpecificLevel. Amounts for the same level and type are summed, and bad values are
 * logged and skipped so that one faulty entry does not stop the load.
 */
package io.lumine.mythicrpg.archetypes;

import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.points.PointManager;
import io.lumine.mythicrpg.points.PointTypeValidator;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

final class ArchetypePointRewardParser {

    private ArchetypePointRewardParser() {
    }

    static Map<Integer, Map<String, Integer>> load(File file, String archetypeId, int startingLevel, int maxLevel, PointManager pointManager) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // Reads the list at "<archetypeId>.PointRewards"; a missing path gives an empty list, so
        // parse returns an empty map.
        List<Map<?, ?>> rewardEntries = yaml.getMapList(archetypeId + ".PointRewards");
        return parse(rewardEntries, archetypeId, startingLevel, maxLevel, pointManager);
    }

    static Map<Integer, Map<String, Integer>> parse(List<Map<?, ?>> rewardEntries, String archetypeId, int startingLevel, int maxLevel, PointManager pointManager) {
        Map<Integer, Map<String, Integer>> parsedRewards = new ConcurrentHashMap<>();
        for (int index = 0; index < rewardEntries.size(); index++) {
            Map<?, ?> rewardEntry = rewardEntries.get(index);
            if (rewardEntry == null || rewardEntry.isEmpty()) {
                continue;
            }

            // Entry numbers in the log messages start at one.
            String context = "archetype " + archetypeId + " point reward entry " + (index + 1);
            // The type is trimmed and upper-cased before validation, and a blank value becomes
            // null.
            String pointTypeKey = asString(rewardEntry.get("Type"));
            Optional<String> validatedPointType = PointTypeValidator.validate(pointManager, pointTypeKey, context);
            if (validatedPointType.isEmpty()) {
                continue;
            }
            String normalizedPointType = validatedPointType.get();

            int perLevel = parsePositiveInt(rewardEntry.get("PerLevel"), context + " PerLevel");
            if (perLevel > 0) {
                // Rewards start at the level after startingLevel and never below 1; for example,
                // startingLevel 1, maxLevel 5 and PerLevel 2 give 2 points at each of levels 2, 3,
                // 4 and 5.
                int firstRewardLevel = Math.max(startingLevel + 1, 1);
                for (int level = firstRewardLevel; level <= maxLevel; level++) {
                    addReward(parsedRewards, level, normalizedPointType, perLevel);
                }
            }

            Object specificLevels = rewardEntry.get("SpecificLevel");
            if (specificLevels instanceof Map<?, ?> specificLevelMap) {
                for (Map.Entry<?, ?> specificEntry : specificLevelMap.entrySet()) {
                    // Keys that are not integers are logged and skipped; these levels are not
                    // clamped to startingLevel or maxLevel.
                    Integer rewardLevel = parseLevel(specificEntry.getKey(), context + " SpecificLevel");
                    if (rewardLevel == null) {
                        continue;
                    }
                    int amount = parsePositiveInt(specificEntry.getValue(), context + " SpecificLevel." + rewardLevel);
                    if (amount <= 0) {
                        continue;
                    }
                    // This adds to any PerLevel amount: PerLevel 2 plus a SpecificLevel entry of 5
                    // with amount 3 gives 5 points at level 5.
                    addReward(parsedRewards, rewardLevel, normalizedPointType, amount);
                }
            }
        }
        return parsedRewards;
    }

    private static void addReward(Map<Integer, Map<String, Integer>> rewards, int level, String pointTypeKey, int amount) {
        // Negative levels and amounts of zero or less are dropped without a log.
        if (level < 0 || amount <= 0) {
            return;
        }
        // Each level's inner map matches point types without regard to case, and merge sums
        // repeated types.
        rewards.computeIfAbsent(level, ignored -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
                .merge(pointTypeKey, amount, Integer::sum);
    }

    private static Integer parseLevel(Object rawLevel, String context) {
        if (rawLevel == null) {
            MythicLogger.error("Missing level for {0}", context);
            return null;
        }
        try {
            return Integer.parseInt(String.valueOf(rawLevel));
        } catch (NumberFormatException ex) {
            MythicLogger.error("Invalid level {0} for {1}", rawLevel, context);
            return null;
        }
    }

    /**
     * A null value means the key is absent and returns 0 without a log; negative or non-integer
     * values such as "1.5" are logged and also give 0, so callers read 0 as no reward.
     */
    private static int parsePositiveInt(Object rawValue, String context) {
        if (rawValue == null) {
            return 0;
        }
        try {
            int parsed = Integer.parseInt(String.valueOf(rawValue));
            if (parsed < 0) {
                MythicLogger.error("Negative value {0} for {1}", rawValue, context);
                return 0;
            }
            return parsed;
        } catch (NumberFormatException ex) {
            MythicLogger.error("Invalid integer {0} for {1}", rawValue, context);
            return 0;
        }
    }

    private static String asString(Object rawValue) {
        if (rawValue == null) {
            return null;
        }
        String stringValue = String.valueOf(rawValue).trim();
        return stringValue.isEmpty() ? null : stringValue.toUpperCase(Locale.ROOT);
    }
}

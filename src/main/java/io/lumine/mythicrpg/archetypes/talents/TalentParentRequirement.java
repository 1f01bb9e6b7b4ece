/*
 * Holds one parent requirement parsed from a string such as "fire 2|ice". Alternatives are
 * separated by '|', and each one is a talent id optionally followed by a minimum point count. The
 * requirement is satisfied when any alternative meets its minimum.
 */
package io.lumine.mythicrpg.archetypes.talents;

import java.util.LinkedHashMap;
import java.util.Map;

public record TalentParentRequirement(Map<String, Integer> alternatives) {

    /**
     * Worked example: "fire 2 | ice" gives {fire=2, ice=1}. A count that is not a number stays 1,
     * tokens after the count are ignored, empty segments are skipped, and a repeated id keeps the
     * last count. Null input, or input with no ids, returns null.
     */
    public static TalentParentRequirement parse(String raw) {
        if (raw == null) {
            return null;
        }

        final Map<String, Integer> alternatives = new LinkedHashMap<>();
        for (final String alternative : raw.split("\\|")) {
            final String[] parts = alternative.trim().split("\\s+");
            final String parentId = parts[0];
            if (parentId.isEmpty()) {
                continue;
            }
            int requiredPoints = 1;
            if (parts.length >= 2) {
                try {
                    requiredPoints = Integer.parseInt(parts[1]);
                } catch (NumberFormatException ignored) {
                    // Ignore malformed point requirements and keep the default of one point.
                }
            }
            alternatives.put(parentId, requiredPoints);
        }

        return alternatives.isEmpty() ? null : new TalentParentRequirement(alternatives);
    }

    /**
     * An id missing from the allocations counts as 0 points, and keys must match the allocation
     * map exactly.
     */
    public boolean isSatisfiedBy(Map<String, Integer> talentAllocations) {
        for (final Map.Entry<String, Integer> alternative : alternatives.entrySet()) {
            if (talentAllocations.getOrDefault(alternative.getKey(), 0) >= alternative.getValue()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Normalizes per-group archetype settings at construction so that no field is null: a null or
 * blank group becomes DEFAULT and is otherwise trimmed, a blank display name falls back to the
 * group, and missing swap rules use the defaults.
 */
package io.lumine.mythicrpg.archetypes;

public record ArchetypeGroupSettings(
        String group,
        String displayName,
        String levelUpMessage,
        SwapRules swapRules) {

    public ArchetypeGroupSettings {
        group = normalizeGroup(group);
        // This runs after the group is normalized, so a null display name with a blank group gives
        // DEFAULT.
        displayName = displayName == null || displayName.isBlank() ? group : displayName;
        levelUpMessage = levelUpMessage == null ? "" : levelUpMessage;
        swapRules = swapRules == null ? SwapRules.defaults() : swapRules;
    }

    public static ArchetypeGroupSettings defaults(String group) {
        return defaults(group, SwapRules.defaults());
    }

    public static ArchetypeGroupSettings defaults(String group, SwapRules swapRules) {
        return new ArchetypeGroupSettings(group, group, "", swapRules);
    }

    private static String normalizeGroup(String group) {
        return group == null || group.isBlank() ? "DEFAULT" : group.trim();
    }
}

/*
 * Holds one roster row and builds the rows from maps of slots and loaded profiles. Empty slots
 * become CREATE or LOCKED through the creatable predicate. Occupied slots become PROFILE rows,
 * filled with the archetype of the render group plus its level and a 0 to 100 progress percentage.
 * If no archetype data is found, the row falls back to an empty class.
 */
package io.lumine.mythicrpg.menus.profiles;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.IntPredicate;

/**
 * One roster row. {@link #roster} assembles the rows from values passed in —
 * it never touches I/O itself.
 */
public record ProfileSlot(int slot, State state, UUID profileId, boolean active, Archetype archetype, int level,
                          int progress) {

    /**
     * PROFILE is an occupied slot, CREATE an empty slot that may be created, LOCKED an empty slot
     * that may not.
     */
    public enum State {
        PROFILE,
        CREATE,
        LOCKED
    }

    /**
     * Builds the ordered roster: {@code max(maximumProfiles, highest occupied
     * slot)} rows, so occupied slots past the maximum are still listed.
     */
    public static List<ProfileSlot> roster(
            Map<Integer, UUID> slots,
            Map<UUID, Profile> profiles,
            UUID activeProfileId,
            int maximumProfiles,
            IntPredicate creatable,
            String group,
            Function<String, Optional<Archetype>> archetypes
    ) {
        // Slots count from 1. Example: maximum 3 with slots {1, 5} gives last 5, so rows 1 to 5.
        // An empty slot map gives max(3, 0) = 3 rows. Keys of 0 or below are never listed.
        final int last = Math.max(maximumProfiles,
                slots.keySet().stream().mapToInt(Integer::intValue).max().orElse(0));
        final List<ProfileSlot> roster = new ArrayList<>();
        for (int index = 1; index <= last; index++) {
            final UUID profileId = slots.get(index);
            if (profileId == null) {
                roster.add(new ProfileSlot(index, creatable.test(index) ? State.CREATE : State.LOCKED,
                        null, false, null, 0, 0));
            } else {
                // The profile may be missing from the loaded map; profile then returns a row
                // without archetype data.
                roster.add(profile(index, profileId, profiles.get(profileId),
                        profileId.equals(activeProfileId), group, archetypes));
            }
        }
        return roster;
    }

    private static ProfileSlot profile(int slot, UUID profileId, Profile profile, boolean active, String group,
                                       Function<String, Optional<Archetype>> archetypes) {
        // The first current-archetype entry whose key matches the group, ignoring case, with both
        // a known archetype and stored data wins; otherwise the fallback below is used.
        if (profile != null && group != null) {
            for (Map.Entry<String, String> entry : profile.getCurrentArchetypes().entrySet()) {
                if (!entry.getKey().equalsIgnoreCase(group)) {
                    continue;
                }
                final Archetype archetype = archetypes.apply(entry.getValue()).orElse(null);
                final ProfileArchetypeData data = profile.getArchetypeData(entry.getKey(), entry.getValue())
                        .orElse(null);
                if (archetype != null && data != null) {
                    return new ProfileSlot(slot, State.PROFILE, profileId, active, archetype, data.getLevel(),
                            progress(archetype, data.getLevel(), data.getExperience()));
                }
            }
        }
        // The fallback keeps the slot occupied but clears archetype, level and progress, so
        // placeholders show no class.
        return new ProfileSlot(slot, State.PROFILE, profileId, active, null, 0, 0);
    }

    private static int progress(Archetype archetype, int level, double experience) {
        // At or above the max level the bar is full. Example: max 50, level 50 gives 51 > 50, so
        // 100.
        if (level + 1 > archetype.getMaxLevel()) {
            return 100;
        }
        // The target is the curve's experience for the current level; a missing curve gives 0.
        final double target = archetype.getExperienceCurve()
                .map(curve -> curve.getExperienceForLevel(level))
                .orElse(0.0);
        // A zero or negative target would divide by zero, so progress is 0.
        if (target <= 0.0) {
            return 0;
        }
        // Clamped to 0..1 before scaling. Example: 150 of 600 gives 0.25, so 25; 900 of 600 caps
        // at 100.
        return (int) Math.round(Math.max(0.0, Math.min(1.0, experience / target)) * 100.0);
    }
}

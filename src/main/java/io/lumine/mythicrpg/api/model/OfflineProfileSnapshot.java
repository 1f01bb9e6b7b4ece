/*
 * Read-only snapshot of a player's archetype state, keyed first by group id and then by archetype
 * id, plus the active archetype id for each group. The constructor copies both maps one level
 * deep, so the snapshot does not change after it is built. Every query reads these copies and
 * returns an empty Optional, OptionalInt or set, never null, when a group or archetype is missing.
 */
package io.lumine.mythicrpg.api.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public record OfflineProfileSnapshot(
        UUID ownerId,
        String ownerName,
        UUID activeProfileId,
        Map<String, String> activeArchetypeIds,
        Map<String, Map<String, ArchetypeProgressInfo>> archetypeData) {
    public OfflineProfileSnapshot {
        // Map.copyOf throws NullPointerException on a null map, key or value, so both arguments
        // must be non-null and free of nulls.
        activeArchetypeIds = Map.copyOf(activeArchetypeIds);
        Map<String, Map<String, ArchetypeProgressInfo>> copy = new HashMap<>();
        // Inner maps are copied as well; copying only the outer map would leave the caller's inner
        // maps visible through the snapshot.
        archetypeData.forEach((group, byId) -> copy.put(group, Map.copyOf(byId)));
        archetypeData = Map.copyOf(copy);
    }

    public Set<String> groupIds() {
        // Union of groups with progress data and groups with an active archetype, since a group
        // may appear in only one of the two maps.
        Set<String> ids = new HashSet<>(archetypeData.keySet());
        ids.addAll(activeArchetypeIds.keySet());
        return Set.copyOf(ids);
    }

    public Optional<String> activeArchetypeId(String groupId) {
        return Optional.ofNullable(activeArchetypeIds.get(groupId));
    }

    public Optional<ArchetypeProgressInfo> activeArchetypeProgress(String groupId) {
        // Empty when the group has no active archetype, or when the active id has no progress
        // entry in that group.
        return activeArchetypeId(groupId).flatMap(id -> archetypeProgress(groupId, id));
    }

    public OptionalInt archetypeLevel(String groupId) {
        // For example, an active id whose progress has level 7 gives OptionalInt.of(7).
        return activeArchetypeProgress(groupId)
                .map(progress -> OptionalInt.of(progress.level()))
                .orElseGet(OptionalInt::empty);
    }

    public OptionalInt archetypeLevel(String groupId, String archetypeId) {
        return archetypeProgress(groupId, archetypeId)
                .map(progress -> OptionalInt.of(progress.level()))
                .orElseGet(OptionalInt::empty);
    }

    public Optional<ArchetypeProgressInfo> archetypeProgress(String groupId, String archetypeId) {
        Map<String, ArchetypeProgressInfo> byId = archetypeData.get(groupId);
        return byId == null ? Optional.empty() : Optional.ofNullable(byId.get(archetypeId));
    }

    /**
     * Lists only entries whose unlocked flag is true; an unknown group gives an empty set.
     */
    public Set<String> unlockedArchetypeIds(String groupId) {
        Map<String, ArchetypeProgressInfo> byId = archetypeData.get(groupId);
        if (byId == null) {
            return Set.of();
        }
        return byId.values().stream()
                .filter(ArchetypeProgressInfo::unlocked)
                .map(ArchetypeProgressInfo::archetypeId)
                .collect(Collectors.toUnmodifiableSet());
    }
}

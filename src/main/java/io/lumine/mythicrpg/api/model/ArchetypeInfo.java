/*
 * Read-only view of one archetype's settings; the constructor swaps a null description or
 * permission for an empty value and copies the description list.
 */
package io.lumine.mythicrpg.api.model;

import java.util.List;
import java.util.Optional;

public record ArchetypeInfo(
    String id,
    String groupId,
    String category,
    String displayName,
    List<String> description,
    int startingLevel,
    int maxLevel,
    int displayOrder,
    Optional<String> permission,
    boolean hasTalentTree
) {
    public ArchetypeInfo {
        description = description == null ? List.of() : List.copyOf(description);
        permission = permission == null ? Optional.empty() : permission;
    }
}

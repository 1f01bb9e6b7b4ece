/*
 * Describes a waystone; the constructor swaps a null network list for an empty one, copies a given
 * list, and turns a null permission into Optional.empty.
 */
package io.lumine.mythicrpg.api.model;

import java.util.List;
import java.util.Optional;

public record WaystoneInfo(
    String id,
    String displayName,
    String worldName,
    String iconMaterial,
    List<String> networks,
    boolean respawnable,
    Optional<String> permission
) {
    public WaystoneInfo {
        networks = networks == null ? List.of() : List.copyOf(networks);
        permission = permission == null ? Optional.empty() : permission;
    }
}

/*
 * Party with leader, member ids and creation time; a null member list becomes empty, and any other
 * list is copied.
 */
package io.lumine.mythicrpg.api.model;

import java.util.List;
import java.util.UUID;

public record PartyInfo(
    UUID partyId,
    UUID leaderId,
    List<UUID> memberIds,
    long createdAt
) {
    public PartyInfo {
        memberIds = memberIds == null ? List.of() : List.copyOf(memberIds);
    }
}

package io.lumine.mythicrpg.social.party;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** An in-memory party: a leader plus an ordered list of members. */
public class Party {

    private final UUID partyId;
    private UUID leaderId;
    private final long createdAt;

    // memberId -> display name, in insertion order
    private final LinkedHashMap<UUID, String> members = new LinkedHashMap<>();

    // round-robin cursor; the next member in line to receive loot
    private UUID nextLootMemberId;

    public Party(UUID partyId, UUID leaderId, String leaderName, long createdAt) {
        this.partyId = partyId;
        this.leaderId = leaderId;
        this.createdAt = createdAt;
        members.put(leaderId, leaderName);
        nextLootMemberId = leaderId;
    }

    public void addMember(UUID playerId, String name) {
        members.put(playerId, name);
        // The cursor is null only after the last member was removed. The first member added
        // afterwards becomes next in line.
        if (nextLootMemberId == null) {
            nextLootMemberId = playerId;
        }
    }

    public void removeMember(UUID playerId) {
        // If the cursor's member leaves, the cursor passes to the following member, wrapping
        // around. With [A, B, C], removing C makes A next, and removing the only member leaves it
        // null.
        if (playerId.equals(nextLootMemberId)) {
            List<UUID> memberIds = getMemberIds();
            nextLootMemberId = memberIds.size() > 1
                    ? memberIds.get((memberIds.indexOf(playerId) + 1) % memberIds.size())
                    : null;
        }
        members.remove(playerId);
    }

    /**
     * Picks the next eligible member to receive loot, starting at the round-robin
     * cursor. The cursor advances past the chosen member, so successive calls
     * rotate through the party. Members not in eligibleMembers are skipped.
     * Returns null if no member is eligible.
     */
    public UUID nextLootRecipient(Collection<UUID> eligibleMembers) {
        List<UUID> memberIds = getMemberIds();
        // A null or stale cursor gives indexOf -1, so the scan starts from the first member. With
        // no members the loop never runs and null is returned.
        int start = Math.max(0, memberIds.indexOf(nextLootMemberId));
        for (int offset = 0; offset < memberIds.size(); offset++) {
            int index = (start + offset) % memberIds.size();
            UUID memberId = memberIds.get(index);
            if (eligibleMembers.contains(memberId)) {
                // The cursor moves one past the chosen member, wrapping. With [A, B, C], if C is
                // chosen then A is next.
                nextLootMemberId = memberIds.get((index + 1) % memberIds.size());
                return memberId;
            }
        }
        return null;
    }

    public boolean isMember(UUID playerId) {
        return members.containsKey(playerId);
    }

    public boolean isLeader(UUID playerId) {
        return leaderId.equals(playerId);
    }

    public void setLeader(UUID playerId) {
        this.leaderId = playerId;
    }

    public int size() {
        return members.size();
    }

    public String getName(UUID playerId) {
        return members.get(playerId);
    }

    public void updateName(UUID playerId, String name) {
        // Ignores ids that are not members, so this never adds anyone.
        if (members.containsKey(playerId)) {
            members.put(playerId, name);
        }
    }

    public List<UUID> getMemberIds() {
        // Returns a copy, so callers may iterate it while members change.
        return new ArrayList<>(members.keySet());
    }

    public List<String> getMemberNames() {
        return new ArrayList<>(members.values());
    }

    public Map<UUID, String> getMembers() {
        // A read-only view that still reflects later changes to the party.
        return Collections.unmodifiableMap(members);
    }

    /** Returns the first member, in insertion order, who is not the leader, or null if there is none. */
    public UUID firstNonLeaderMember() {
        for (UUID id : members.keySet()) {
            if (!id.equals(leaderId)) {
                return id;
            }
        }
        return null;
    }

    public UUID getPartyId() {
        return partyId;
    }

    public UUID getLeaderId() {
        return leaderId;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}

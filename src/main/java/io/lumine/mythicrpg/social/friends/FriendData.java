/*
 * Caches one player's friend list in a concurrent map keyed by each friend's UUID. Putting an
 * entry for a friend who is already present replaces the old entry, and removal, membership checks
 * and counts all go by that UUID.
 */
package io.lumine.mythicrpg.social.friends;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/** A player's friend list, held in memory. */
public class FriendData {

    private final UUID ownerId;
    private final Map<UUID, FriendEntry> friends = Maps.newConcurrentMap();

    public FriendData(UUID ownerId) {
        this.ownerId = ownerId;
    }

    public void put(FriendEntry entry) {
        friends.put(entry.friendId(), entry);
    }

    public void remove(UUID friendId) {
        friends.remove(friendId);
    }

    public boolean isFriend(UUID friendId) {
        return friends.containsKey(friendId);
    }

    public int size() {
        return friends.size();
    }

    /**
     * Returns the map's live values view, so later puts and removes show through it; a caller that
     * needs a fixed snapshot must copy it.
     */
    public Collection<FriendEntry> getFriends() {
        return friends.values();
    }

    public FriendEntry get(UUID friendId) {
        return friends.get(friendId);
    }

    public UUID getOwnerId() {
        return ownerId;
    }
}

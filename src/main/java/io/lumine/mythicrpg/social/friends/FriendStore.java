package io.lumine.mythicrpg.social.friends;

import io.lumine.mythic.bukkit.utils.promise.Promise;

import java.util.List;
import java.util.UUID;

/**
 * Backend for friendship data — JSON files or SQL storage.
 * Chosen once at module load via {@code ProfileManager.getSqlStorage()}.
 *
 * <p>Write methods are fire-and-forget; callers that need the list synchronously
 * cache it in {@code FriendData} when the owner loads.</p>
 */
public interface FriendStore {

    /** Loads every friendship row for {@code playerId} as the {@code owner} side's view. */
    Promise<List<FriendEntry>> loadFriends(UUID playerId);

    /** Writes both directions of a friendship. */
    void addFriend(UUID ownerId, String ownerName, UUID friendId, String friendName);

    /** Removes both directions of a friendship. */
    void removeFriend(UUID ownerId, UUID friendId);
}

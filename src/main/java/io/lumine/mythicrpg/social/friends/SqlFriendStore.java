/*
 * Forwards each FriendStore call unchanged to the plugin's SqlStorage, so loading and the writes
 * and removals in both directions are carried out by that storage's own methods. This class adds
 * no caching, threading or checks of its own.
 */
package io.lumine.mythicrpg.social.friends;

import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythicrpg.storage.sql.SqlStorage;

import java.util.List;
import java.util.UUID;

/**
 * {@link FriendStore} delegating to the plugin's {@link SqlStorage}.
 */
public final class SqlFriendStore implements FriendStore {

    private final SqlStorage storage;

    public SqlFriendStore(SqlStorage storage) {
        this.storage = storage;
    }

    @Override
    public Promise<List<FriendEntry>> loadFriends(UUID playerId) {
        return this.storage.loadFriends(playerId);
    }

    @Override
    public void addFriend(UUID ownerId, String ownerName, UUID friendId, String friendName) {
        this.storage.addFriend(ownerId, ownerName, friendId, friendName);
    }

    @Override
    public void removeFriend(UUID ownerId, UUID friendId) {
        this.storage.removeFriend(ownerId, friendId);
    }
}

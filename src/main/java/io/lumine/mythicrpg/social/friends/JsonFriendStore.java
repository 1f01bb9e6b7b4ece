/*
 * Stores friend lists as one JSON array file per account, named after its UUID. Loads read the
 * file on an async task. Adds and removes run one async task that updates the owner's file and
 * then the friend's file, each as a read-modify-write under that account's own lock, so the two
 * files are never locked together. A missing file reads as an empty list; an unreadable file is
 * left untouched by writes and reads as no friends.
 */
package io.lumine.mythicrpg.social.friends;

import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.promise.Promise;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * {@link FriendStore} backed by JSON files — one file per account,
 * holding that account's complete friend list.
 *
 * <p>Every friendship change is a read-modify-write of two files (one per side).
 * A per-account lock keeps concurrent updates touching the same file from losing
 * each other's writes. All I/O runs asynchronously off the calling thread.</p>
 */
public final class JsonFriendStore implements FriendStore {

    private final File directory;

    /** One lock per account id, serializing individual file read-modify-writes. */
    private final ConcurrentMap<UUID, Object> locks = new ConcurrentHashMap<>();

    public JsonFriendStore(File directory) {
        this.directory = directory;
    }

    @Override
    public Promise<List<FriendEntry>> loadFriends(UUID playerId) {
        return Promise.supplyingAsync(() -> this.read(playerId));
    }

    @Override
    public void addFriend(UUID ownerId, String ownerName, UUID friendId, String friendName) {
        // The time is taken once, so both files record the same start time for the friendship.
        long now = System.currentTimeMillis();
        // Nothing waits on the returned promise; the caller continues before either file is
        // written, and I/O errors show up only as log warnings.
        Promise.supplyingAsync(() -> {
            this.write(ownerId, friendId, friendName, now);
            this.write(friendId, ownerId, ownerName, now);
            return null;
        });
    }

    @Override
    public void removeFriend(UUID ownerId, UUID friendId) {
        Promise.supplyingAsync(() -> {
            this.delete(ownerId, friendId);
            this.delete(friendId, ownerId);
            return null;
        });
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    List<FriendEntry> read(UUID playerId) {
        List<FriendEntry> friends;
        // Holding the owner's lock means a read never overlaps a write or delete of the same file
        // made through this store.
        synchronized (this.lockFor(playerId)) {
            friends = new ArrayList<>();
            List<StoredFriend> rows = this.readStored(playerId);
            for (StoredFriend stored : rows == null ? new ArrayList<StoredFriend>() : rows) {
                // A row whose uuid text does not parse is skipped instead of failing the whole
                // load.
                UUID friendId = parseUuid(stored.uuid);
                if (friendId != null) {
                    friends.add(new FriendEntry(friendId, stored.name, stored.since));
                }
            }
        }
        return friends;
    }

    void write(UUID owner, UUID friend, String friendName, long since) {
        synchronized (this.lockFor(owner)) {
            List<StoredFriend> friends = this.readStored(owner);
            // Null means the file could not be read; returning leaves it as it was instead of
            // replacing it with a single new row.
            if (friends == null) return;
            String friendKey = friend.toString();
            StoredFriend existing = null;
            for (StoredFriend stored : friends) {
                if (friendKey.equals(stored.uuid)) { existing = stored; break; }
            }
            // An existing row keeps its original since and only refreshes the name, so adding the
            // same friend again does not reset the start time.
            if (existing != null) {
                existing.name = friendName;
            } else {
                friends.add(new StoredFriend(friendKey, friendName, since));
            }
            this.writeStored(owner, friends);
        }
    }

    void delete(UUID owner, UUID friend) {
        synchronized (this.lockFor(owner)) {
            List<StoredFriend> friends = this.readStored(owner);
            if (friends == null) return;
            String friendKey = friend.toString();
            // If the friend was not in the list, the file is not rewritten.
            if (!friends.removeIf(stored -> friendKey.equals(stored.uuid))) return;
            // Removing the last friend deletes the file, which a later read then treats as an
            // empty list.
            if (friends.isEmpty()) {
                this.fileFor(owner).delete();
            } else {
                this.writeStored(owner, friends);
            }
        }
    }

    /** Returns the owner's stored friend rows, an empty list when none, or null when unreadable. */
    private List<StoredFriend> readStored(UUID owner) {
        File file = this.fileFor(owner);
        // A missing file gives an empty list, which is kept distinct from the null that means
        // unreadable.
        if (!file.exists()) return new ArrayList<>();
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            // Gson can return null, for example for an empty file; that case and any null or
            // uuid-less elements are dropped below.
            StoredFriend[] stored = GsonProvider.standard().fromJson(reader, StoredFriend[].class);
            List<StoredFriend> friends = new ArrayList<>();
            if (stored != null) {
                for (StoredFriend entry : stored) {
                    if (entry != null && entry.uuid != null) friends.add(entry);
                }
            }
            return friends;
        } catch (Exception ex) {
            Log.warn("Failed to read friend file " + file.getName() + ": " + ex.getMessage());
            return null;
        }
    }

    private void writeStored(UUID owner, List<StoredFriend> friends) {
        File file = this.fileFor(owner);
        File parent = file.getParentFile();
        // Creates the friends directory the first time any file is written.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            GsonProvider.standard().toJson(friends.toArray(new StoredFriend[0]), writer);
        } catch (IOException ex) {
            Log.warn("Failed to save friend file " + file.getName() + ": " + ex.getMessage());
        }
    }

    private Object lockFor(UUID id) {
        // computeIfAbsent hands back the same lock object for an id every time; locks are never
        // removed from the map.
        return this.locks.computeIfAbsent(id, k -> new Object());
    }

    private File fileFor(UUID id) {
        return new File(this.directory, id + ".json");
    }

    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** On-disk shape of one friendship row. */
    private static final class StoredFriend {
        private String uuid;
        private String name;
        private long since;

        /**
         * No-argument constructor that Gson uses when it builds rows from JSON.
         */
        StoredFriend() {}

        StoredFriend(String uuid, String name, long since) {
            this.uuid = uuid;
            this.name = name;
            this.since = since;
        }
    }
}

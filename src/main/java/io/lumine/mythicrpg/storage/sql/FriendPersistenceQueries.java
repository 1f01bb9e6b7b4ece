/*
 * Builds plain-SQL jOOQ queries for a friend table in which each friendship is stored as two
 * directed rows, keyed by player and friend UUIDs in byte form. Loading runs a fetch for one
 * direction at once. Adding and removing only build two-query batches, which the caller must
 * execute. The add batch is an upsert, so adding an existing pair again refreshes that pair
 * instead of failing.
 */
package io.lumine.mythicrpg.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.Query;
import io.lumine.mythic.bukkit.utils.lib.jooq.Record;
import io.lumine.mythic.bukkit.utils.lib.jooq.Result;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythicrpg.social.friends.FriendEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * SQL query construction for the friend store.
 */
public final class FriendPersistenceQueries {

    public static final String TABLE = "mythicrpg_player_friend";

    private FriendPersistenceQueries() {
    }

    /** All accepted friendships of {@code playerId}. */
    public static List<FriendEntry> loadFriends(DSLContext db, UUID playerId) {
        // The UUID is converted with DashedUUIDs, the same way the writers below convert it, so
        // the byte parameter matches the stored key.
        byte[] player = DashedUUIDs.toBytes(playerId);
        Result<Record> rows = db.fetch(
                "select friend_uuid, friend_name, created_at from " + TABLE
                        + " where player_uuid = ? and status = 'accepted'",
                player
        );
        List<FriendEntry> entries = new ArrayList<>();
        for (Record row : rows) {
            byte[] friend = row.get("friend_uuid", byte[].class);
            // A row whose friend_uuid is null cannot become a UUID, so it is dropped instead of
            // producing an entry.
            if (friend == null) continue;
            String name = row.get("friend_name", String.class);
            // created_at is read as a nullable Long, and a missing value becomes 0 in the entry
            // rather than throwing when it is unboxed.
            Long createdAt = row.get("created_at", Long.class);
            entries.add(new FriendEntry(DashedUUIDs.fromBytes(friend), name,
                    createdAt == null ? 0L : createdAt));
        }
        return entries;
    }

    /**
     * The two-row upsert for a friendship: row 1 is {@code player}'s view of
     * {@code friend}, row 2 the reverse. Each row stores the name of the
     * friend it points at.
     */
    public static List<Query> buildAddFriendQueries(DSLContext db, UUID player, String playerName,
                                                    UUID friend, String friendName, long now) {
        List<Query> batch = new ArrayList<>(2);
        // Both rows get the same timestamp, now. Their ids are swapped, and each stores the other
        // side's name.
        batch.add(buildUpsert(db, player, friend, friendName, now));
        batch.add(buildUpsert(db, friend, player, playerName, now));
        return batch;
    }

    /**
     * The two DELETEs that remove a friendship in both directions.
     */
    public static List<Query> buildRemoveFriendQueries(DSLContext db, UUID player, UUID friend) {
        // The second delete reuses the same statement with its parameters swapped. Deleting a
        // direction that has no row just affects zero rows.
        byte[] playerBytes = DashedUUIDs.toBytes(player);
        byte[] friendBytes = DashedUUIDs.toBytes(friend);
        List<Query> batch = new ArrayList<>(2);
        batch.add(db.query("delete from " + TABLE + " where player_uuid = ? and friend_uuid = ?",
                playerBytes, friendBytes));
        batch.add(db.query("delete from " + TABLE + " where player_uuid = ? and friend_uuid = ?",
                friendBytes, playerBytes));
        return batch;
    }

    /**
     * The on duplicate key update clause is MySQL-style syntax. On a key clash, only friend_name
     * and status change, so an existing row keeps its first created_at.
     */
    private static Query buildUpsert(DSLContext db, UUID owner, UUID friend, String friendName, long now) {
        return db.query(
                "insert into " + TABLE + " (player_uuid, friend_uuid, friend_name, status, created_at)"
                        + " values (?, ?, ?, 'accepted', ?)"
                        + " on duplicate key update friend_name = values(friend_name),"
                        + " status = 'accepted'",
                DashedUUIDs.toBytes(owner),
                DashedUUIDs.toBytes(friend),
                friendName,
                now
        );
    }
}

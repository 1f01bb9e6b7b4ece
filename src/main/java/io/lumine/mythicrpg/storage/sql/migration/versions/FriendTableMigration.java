/*
 * Creates the friend table when it is absent; the table stores one row per ordered player and
 * friend pair, so a link in each direction takes two rows.
 */
package io.lumine.mythicrpg.storage.sql.migration.versions;

import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;

public final class FriendTableMigration implements SchemaMigration {

    static final String TABLE = "mythicrpg_player_friend";

    @Override
    public String id() {
        return "player-friend-table";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        return !migrator.tableExists(TABLE);
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        // if not exists keeps the statement harmless if the table appears after shouldApply
        // checked; status defaults to 'accepted' when no value is given.
        migrator.execute(
                "create table if not exists `" + TABLE + "` "
                        + "(`player_uuid` binary(16) not null, `friend_uuid` binary(16) not null, "
                        + "`friend_name` varchar(32) null default null, `status` varchar(16) not null default 'accepted', "
                        + "`created_at` bigint not null, primary key (`player_uuid`, `friend_uuid`))"
        );
    }
}

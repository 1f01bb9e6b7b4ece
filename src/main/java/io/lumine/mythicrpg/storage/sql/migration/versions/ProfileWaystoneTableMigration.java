/*
 * Ensures two pieces exist: the waystone table, with one row per profile and waystone id carrying
 * a state and a discovery time, and a nullable respawn_waystone_id column on the profile table.
 */
package io.lumine.mythicrpg.storage.sql.migration.versions;

import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;

public final class ProfileWaystoneTableMigration implements SchemaMigration {

    static final String TABLE = "mythicrpg_profile_waystone";
    static final String PROFILE_TABLE = "mythicrpg_profile";
    static final String RESPAWN_COLUMN = "respawn_waystone_id";

    @Override
    public String id() {
        return "profile-waystone-table";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        // Needed when either piece is missing; apply then handles each one on its own.
        return !migrator.tableExists(TABLE) || !migrator.columnExists(PROFILE_TABLE, RESPAWN_COLUMN);
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        if (!migrator.tableExists(TABLE)) {
            migrator.execute(
                    "create table if not exists `" + TABLE + "` "
                            + "(`profile_uuid` binary(16) not null, "
                            + "`waystone_id` varchar(64) not null, "
                            + "`state` varchar(32) not null, "
                            + "`discovered_at` bigint not null, "
                            + "primary key (`profile_uuid`, `waystone_id`))"
            );
        }
        // The column is added only if the profile table exists; when it does not, nothing is added
        // and shouldApply keeps returning true on later checks.
        if (migrator.tableExists(PROFILE_TABLE) && !migrator.columnExists(PROFILE_TABLE, RESPAWN_COLUMN)) {
            migrator.execute("alter table `" + PROFILE_TABLE + "` add column `" + RESPAWN_COLUMN + "` varchar(64) null default null");
        }
    }
}

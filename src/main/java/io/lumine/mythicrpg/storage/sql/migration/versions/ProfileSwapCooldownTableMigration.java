/*
 * Creates the swap cooldown table when absent; it is skipped once the table exists, even if that
 * table's columns differ.
 */
package io.lumine.mythicrpg.storage.sql.migration.versions;

import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;

public final class ProfileSwapCooldownTableMigration implements SchemaMigration {

    static final String TABLE = "mythicrpg_profile_swap_cooldown";

    @Override
    public String id() {
        return "profile-swap-cooldown-table";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        return !migrator.tableExists(TABLE);
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        // The composite primary key gives one last_swap_millis value per profile and archetype
        // group; writing the same pair again hits the key rather than adding a row.
        migrator.execute(
                "create table if not exists `" + TABLE + "` "
                        + "(`profile_uuid` binary(16) not null, "
                        + "`archetype_group` varchar(64) not null, "
                        + "`last_swap_millis` bigint not null, "
                        + "primary key (`profile_uuid`, `archetype_group`))"
        );
    }
}

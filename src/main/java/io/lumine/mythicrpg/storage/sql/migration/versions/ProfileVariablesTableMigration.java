/*
 * Creates the profile variables table when absent: one row per profile UUID holding a not-null
 * longtext with no default, so every insert must supply a value.
 */
package io.lumine.mythicrpg.storage.sql.migration.versions;

import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;

public final class ProfileVariablesTableMigration implements SchemaMigration {

    static final String TABLE = "mythicrpg_profile_variables";

    @Override
    public String id() {
        return "profile-variables-table";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        return !migrator.tableExists(TABLE);
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        // if not exists makes a repeated run a no-op at the SQL level as well.
        migrator.execute(
                "create table if not exists `" + TABLE + "` "
                        + "(`profile_uuid` binary(16) not null primary key, "
                        + "`variables` longtext not null)"
        );
    }
}

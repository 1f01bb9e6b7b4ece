/*
 * Creates the per-profile inventory table when it does not exist yet, keyed by profile UUID so
 * each profile has at most one row.
 */
package io.lumine.mythicrpg.storage.sql.migration.versions;

import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;

public final class ProfileInventorySnapshotTableMigration implements SchemaMigration {

    static final String TABLE = "mythicrpg_profile_inventory";

    @Override
    public String id() {
        return "profile-inventory-snapshot-table";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        return !migrator.tableExists(TABLE);
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        // balance_snapshot is included here, so the balance-column migration finds it present and
        // does nothing on a table made by this step.
        migrator.execute(
                "create table if not exists `" + TABLE + "` "
                        + "(`profile_uuid` binary(16) not null primary key, "
                        + "`inventory_data` longtext null, "
                        + "`balance_snapshot` double null default null)"
        );
    }
}

/*
 * Brings an older inventory table up to date by adding the nullable balance_snapshot column.
 */
package io.lumine.mythicrpg.storage.sql.migration.versions;

import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;

public final class ProfileBalanceSnapshotColumnMigration implements SchemaMigration {

    private static final String TABLE = "mythicrpg_profile_inventory";
    private static final String COLUMN = "balance_snapshot";

    @Override
    public String id() {
        return "profile-balance-snapshot-column";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        // False when the table is missing or already has the column, as a table made by the
        // inventory-table migration does.
        return migrator.tableExists(TABLE) && !migrator.columnExists(TABLE, COLUMN);
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        // inventory_data is made nullable first, matching the column as the inventory-table
        // migration defines it.
        migrator.execute("alter table `" + TABLE + "` modify `inventory_data` longtext null");
        migrator.execute("alter table `" + TABLE + "` add column `" + COLUMN + "` double null default null");
    }
}

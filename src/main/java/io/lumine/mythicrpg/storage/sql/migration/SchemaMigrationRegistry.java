/*
 * Holds the fixed list of schema migrations, built once with List.of so it is unmodifiable and
 * shared by every caller of the accessor.
 */
package io.lumine.mythicrpg.storage.sql.migration;

import io.lumine.mythicrpg.storage.sql.migration.versions.FriendTableMigration;
import io.lumine.mythicrpg.storage.sql.migration.versions.ProfileBalanceSnapshotColumnMigration;
import io.lumine.mythicrpg.storage.sql.migration.versions.ProfileInventorySnapshotTableMigration;
import io.lumine.mythicrpg.storage.sql.migration.versions.ProfileSwapCooldownTableMigration;
import io.lumine.mythicrpg.storage.sql.migration.versions.ProfileTalentTableMigration;
import io.lumine.mythicrpg.storage.sql.migration.versions.ProfileVariablesTableMigration;
import io.lumine.mythicrpg.storage.sql.migration.versions.ProfileWaystoneTableMigration;

import java.util.List;

public final class SchemaMigrationRegistry {

    /**
     * Entries keep their declaration order; each one checks the live schema itself, so a migration
     * whose work is already done, such as the balance column on a freshly created inventory table,
     * reports nothing to apply.
     */
    private static final List<SchemaMigration> MIGRATIONS = List.of(
            new ProfileTalentTableMigration(),
            new ProfileSwapCooldownTableMigration(),
            new ProfileInventorySnapshotTableMigration(),
            new ProfileBalanceSnapshotColumnMigration(),
            new ProfileWaystoneTableMigration(),
            new FriendTableMigration(),
            new ProfileVariablesTableMigration()
    );

    private SchemaMigrationRegistry() {
    }

    public static List<SchemaMigration> getMigrations() {
        return MIGRATIONS;
    }
}

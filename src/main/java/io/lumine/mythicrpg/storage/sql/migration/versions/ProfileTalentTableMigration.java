/*
 * Moves the legacy archetype talent table to the current talent table name and renames
 * archetype_id to talenttree_id. Every step in apply re-checks the schema, so a run that stopped
 * partway can simply be repeated.
 */
package io.lumine.mythicrpg.storage.sql.migration.versions;

import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;

public final class ProfileTalentTableMigration implements SchemaMigration {

    static final String LEGACY_TABLE = "mythicrpg_profile_archetype_talent";
    static final String CURRENT_TABLE = "mythicrpg_profile_talent";
    static final String LEGACY_COLUMN = "archetype_id";
    static final String CURRENT_COLUMN = "talenttree_id";
    static final String LEGACY_FOREIGN_KEY = "mythicrpg_profile_archetype_talent__fk";

    @Override
    public String id() {
        return "profile-talent-table";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        // columnExists on a table that does not exist returns false, so a database with neither
        // table needs nothing.
        return migrator.tableExists(LEGACY_TABLE) || migrator.columnExists(CURRENT_TABLE, LEGACY_COLUMN);
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        // The foreign key is dropped only when both the table and the constraint exist, and before
        // the rename, while it is still found under the legacy table name.
        if (migrator.tableExists(LEGACY_TABLE) && migrator.constraintExists(LEGACY_TABLE, LEGACY_FOREIGN_KEY)) {
            migrator.execute("alter table `" + LEGACY_TABLE + "` drop foreign key `" + LEGACY_FOREIGN_KEY + "`");
        }
        if (migrator.tableExists(LEGACY_TABLE)) {
            migrator.execute("rename table `" + LEGACY_TABLE + "` to `" + CURRENT_TABLE + "`");
        }
        if (migrator.columnExists(CURRENT_TABLE, LEGACY_COLUMN)) {
            migrator.execute("alter table `" + CURRENT_TABLE + "` change column `" + LEGACY_COLUMN + "` `" + CURRENT_COLUMN + "` varchar(64) not null");
        }
    }
}

/*
 * Runs the registered schema migrations against a local MariaDB database named test, starting
 * every test from a database with no mythicrpg tables. Each test sets up its own starting schema,
 * then checks a migration's shouldApply before and after apply, so each step must report no work
 * left once it has run and must detect work again when the schema goes back. The SchemaMigrator
 * made in connect is the object the migrations use to look up tables, columns and constraints.
 */
package io.lumine.mythicrpg.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.SQLDialect;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythicrpg.storage.sql.jooq.DefaultSchema;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrationRegistry;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The schema steps SqlStorage runs on load, against the machine's MariaDB (SQL storage itself stays premium-only). */
class SchemaMigrationTest {

    private Connection connection;
    private DSLContext db;
    private SchemaMigrator migrator;

    @BeforeEach
    void connect() throws Exception {
        // Each test opens a new connection, which close releases after the test.
        connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
        db = DSL.using(connection, SQLDialect.MARIADB);
        // Foreign key checks are off while dropping so tables can go in any order despite
        // references between them, and are switched back on before the test runs.
        db.execute("set foreign_key_checks = 0");
        // Only tables in the connected database whose names start with mythicrpg are dropped.
        for (var table : db.fetch("select table_name from information_schema.tables where table_schema = database() and table_name like 'mythicrpg%'")) {
            db.execute("drop table `" + table.get(0, String.class) + "`");
        }
        db.execute("set foreign_key_checks = 1");
        migrator = new SchemaMigrator(db);
    }

    @AfterEach
    void close() throws Exception {
        connection.close();
    }

    @Test
    void freshSchemaThenEveryMigrationAppliesOnceAndIsSkippedNextStart() {
        // Builds the full generated schema first, as a fresh install would, then walks the
        // registry in order and applies a step only when it reports work.
        db.ddl(DefaultSchema.DEFAULT_SCHEMA).executeBatch();
        assertTrue(migrator.tableExists("mythicrpg_profile"));

        for (SchemaMigration migration : SchemaMigrationRegistry.getMigrations()) {
            if (migration.shouldApply(migrator)) {
                migration.apply(migrator);
            }
            // The migration id is the failure message, naming any step that still reports work
            // after it has run.
            assertFalse(migration.shouldApply(migrator), migration.id());
        }
        assertTrue(migrator.columnExists("mythicrpg_profile_inventory", "balance_snapshot"));
        assertTrue(migrator.tableExists("mythicrpg_profile_waystone"));
    }

    @Test
    void balanceColumnStepAddsTheColumnToAnOlderInventoryTable() {
        // An inventory table without balance_snapshot is the older layout this step must extend.
        db.execute("create table `mythicrpg_profile_inventory` (`id` int primary key, `inventory_data` longtext not null)");
        SchemaMigration balance = SchemaMigrationRegistry.getMigrations().stream()
                .filter(m -> m.id().equals("profile-balance-snapshot-column")).findFirst().orElseThrow();

        assertTrue(balance.shouldApply(migrator));
        balance.apply(migrator);
        assertTrue(migrator.columnExists("mythicrpg_profile_inventory", "balance_snapshot"));
        assertFalse(balance.shouldApply(migrator));
    }

    private SchemaMigration migration(String id) {
        return SchemaMigrationRegistry.getMigrations().stream().filter(m -> m.id().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void legacyTalentTableIsRenamedWithItsRowsAndWithoutItsForeignKeyAndAHalfDoneRenameResumes() {
        db.execute("create table `mythicrpg_profile` (`profile_uuid` binary(16) primary key)");
        // The legacy table has a named foreign key to mythicrpg_profile, so a profile row goes in
        // first for the talent row to be accepted.
        db.execute("create table `mythicrpg_profile_archetype_talent` (`profile_uuid` binary(16) not null, `archetype_id` varchar(32) not null, "
                + "`talent` varchar(64) not null, `points` int, constraint `mythicrpg_profile_archetype_talent__fk` foreign key (`profile_uuid`) references `mythicrpg_profile` (`profile_uuid`))");
        db.execute("insert into `mythicrpg_profile` values (?)", new byte[16]);
        db.execute("insert into `mythicrpg_profile_archetype_talent` values (?, ?, ?, ?)", new byte[16], "Mage", "Quick_Mind", 2);
        SchemaMigration talents = migration("profile-talent-table");

        assertTrue(talents.shouldApply(migrator));
        talents.apply(migrator);
        assertFalse(migrator.tableExists("mythicrpg_profile_archetype_talent"));
        assertFalse(migrator.constraintExists("mythicrpg_profile_talent", "mythicrpg_profile_archetype_talent__fk"));
        // The talent row survives the rename, and the value stored as archetype_id is now read
        // from talenttree_id.
        assertEquals("Mage", db.fetchValue("select `talenttree_id` from `mythicrpg_profile_talent` where `talent` = ?", "Quick_Mind"));
        assertFalse(talents.shouldApply(migrator));

        // Renaming the column back leaves the new table with the old column name, as after an
        // interrupted run, and the step must resume from there.
        db.execute("alter table `mythicrpg_profile_talent` change column `talenttree_id` `archetype_id` varchar(32) not null");
        assertTrue(talents.shouldApply(migrator));
        talents.apply(migrator);
        assertTrue(migrator.columnExists("mythicrpg_profile_talent", "talenttree_id"));
        assertFalse(talents.shouldApply(migrator));
    }

    @Test
    void waystoneStepAddsOnlyTheMissingRespawnColumnAndWaitsForTheProfileTable() {
        SchemaMigration waystones = migration("profile-waystone-table");
        // With no profile table yet, applying creates only the waystone table, so the step keeps
        // reporting work.
        waystones.apply(migrator);
        assertTrue(migrator.tableExists("mythicrpg_profile_waystone"));
        assertTrue(waystones.shouldApply(migrator), "no profile table yet, so the column is still missing");

        db.execute("create table `mythicrpg_profile` (`profile_uuid` binary(16) primary key)");
        // The second apply adds the respawn column to the new profile table and leaves the
        // existing waystone table as it is.
        waystones.apply(migrator);
        assertTrue(migrator.columnExists("mythicrpg_profile", "respawn_waystone_id"));
        assertFalse(waystones.shouldApply(migrator));
    }
}

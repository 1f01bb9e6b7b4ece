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

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The schema steps SqlStorage runs on load, against the machine's MariaDB (SQL storage itself stays premium-only). */
class SchemaMigrationTest {

    private Connection connection;
    private DSLContext db;
    private SchemaMigrator migrator;

    @BeforeEach
    void connect() throws Exception {
        connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
        db = DSL.using(connection, SQLDialect.MARIADB);
        db.execute("set foreign_key_checks = 0");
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
        db.ddl(DefaultSchema.DEFAULT_SCHEMA).executeBatch();
        assertTrue(migrator.tableExists("mythicrpg_profile"));

        for (SchemaMigration migration : SchemaMigrationRegistry.getMigrations()) {
            if (migration.shouldApply(migrator)) {
                migration.apply(migrator);
            }
            assertFalse(migration.shouldApply(migrator), migration.id());
        }
        assertTrue(migrator.columnExists("mythicrpg_profile_inventory", "balance_snapshot"));
        assertTrue(migrator.tableExists("mythicrpg_profile_waystone"));
    }

    @Test
    void balanceColumnStepAddsTheColumnToAnOlderInventoryTable() {
        db.execute("create table `mythicrpg_profile_inventory` (`id` int primary key, `inventory_data` longtext not null)");
        SchemaMigration balance = SchemaMigrationRegistry.getMigrations().stream()
                .filter(m -> m.id().equals("profile-balance-snapshot-column")).findFirst().orElseThrow();

        assertTrue(balance.shouldApply(migrator));
        balance.apply(migrator);
        assertTrue(migrator.columnExists("mythicrpg_profile_inventory", "balance_snapshot"));
        assertFalse(balance.shouldApply(migrator));
    }
}

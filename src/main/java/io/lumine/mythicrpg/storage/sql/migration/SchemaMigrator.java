/*
 * Wraps a jOOQ DSLContext for migrations: the existence checks query information_schema limited to
 * the connection's current schema through database(), and statements run through execute, which
 * adds the failing SQL text to the error.
 */
package io.lumine.mythicrpg.storage.sql.migration;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.exception.DataAccessException;

public final class SchemaMigrator {

    private final DSLContext connection;

    public SchemaMigrator(DSLContext connection) {
        this.connection = connection;
    }

    public boolean tableExists(String tableName) {
        return exists("select 1 from information_schema.tables where table_schema = database() and table_name = ?", tableName);
    }

    public boolean columnExists(String tableName, String columnName) {
        return exists("select 1 from information_schema.columns where table_schema = database() and table_name = ? and column_name = ?",
                tableName,
                columnName);
    }

    public boolean constraintExists(String tableName, String constraintName) {
        return exists("select 1 from information_schema.table_constraints where table_schema = database() and table_name = ? and constraint_name = ?",
                tableName,
                constraintName);
    }

    /**
     * Bindings fill positional ? markers; a DataAccessException is rethrown as a new one that
     * carries the SQL, with the original as its cause.
     */
    public void execute(String sql, Object... bindings) {
        try {
            this.connection.execute(sql, bindings);
        } catch (DataAccessException ex) {
            throw new DataAccessException("Failed to execute MythicRPG database migration SQL: " + sql, ex);
        }
    }

    /**
     * True when the query returns at least one row; the row contents are ignored.
     */
    public boolean exists(String sql, Object... bindings) {
        return !this.connection.fetch(sql, bindings).isEmpty();
    }
}

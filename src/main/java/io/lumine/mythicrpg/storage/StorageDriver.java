/*
 * Lists the storage backends and records for each one whether it is SQL-based and, for the SQL
 * ones, which SqlProvider it connects through.
 */
package io.lumine.mythicrpg.storage;

import io.lumine.mythic.bukkit.utils.storage.sql.SqlProvider;

/**
 * Storage backends. SQL backends carry the {@link SqlProvider} used to connect.
 */
public enum StorageDriver {

    JSON(false),
    MYSQL(true, SqlProvider.MYSQL),
    MARIADB(true, SqlProvider.MARIADB),
    LUMINE(false);

    private final boolean sql;
    private final SqlProvider sqlProvider;

    /**
     * This constructor leaves sqlProvider null, so getSqlProvider returns null for JSON and
     * LUMINE. Callers should check isSql before they use the provider.
     */
    StorageDriver(boolean sql) {
        this.sql = sql;
        this.sqlProvider = null;
    }

    StorageDriver(boolean sql, SqlProvider sqlProvider) {
        this.sql = sql;
        this.sqlProvider = sqlProvider;
    }

    public boolean isSql() {
        return sql;
    }

    public SqlProvider getSqlProvider() {
        return sqlProvider;
    }
}

// Stand-in for the utility library's SQL provider list: the SQL servers the storage can talk to, each with its jOOQ dialect.
package io.lumine.mythic.bukkit.utils.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.SQLDialect;

public enum SqlProvider {
    MYSQL(SQLDialect.MYSQL),
    MARIADB(SQLDialect.MARIADB);

    private final SQLDialect dialect;

    SqlProvider(SQLDialect dialect) {
        this.dialect = dialect;
    }

    public SQLDialect getDialect() {
        return dialect;
    }

    /** Both servers are reached through the MariaDB JDBC driver. */
    public String getJdbcUrl(SqlCredentials credentials) {
        return "jdbc:mariadb://" + credentials.host() + ":" + credentials.port() + "/" + credentials.database();
    }
}

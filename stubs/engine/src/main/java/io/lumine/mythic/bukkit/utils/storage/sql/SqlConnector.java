// Stand-in for the utility library's SQL connector: one pooled MariaDB-driver data source per connector, handed out as a jOOQ context.
package io.lumine.mythic.bukkit.utils.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;

import java.sql.SQLException;

import org.bukkit.plugin.Plugin;
import org.mariadb.jdbc.MariaDbPoolDataSource;

public class SqlConnector {

    private final Plugin plugin;
    private final SqlProvider provider;
    private final SqlCredentials credentials;
    private MariaDbPoolDataSource dataSource;
    private DSLContext context;

    public SqlConnector(Plugin plugin, SqlProvider provider, SqlCredentials credentials) {
        this.plugin = plugin;
        this.provider = provider;
        this.credentials = credentials == null ? SqlCredentials.DEFAULT : credentials;
    }

    /** The pool is created on first use; every query borrows a connection from it and gives it back. */
    public synchronized DSLContext open() {
        if (context == null) {
            try {
                MariaDbPoolDataSource source = new MariaDbPoolDataSource();
                source.setUrl(provider.getJdbcUrl(credentials));
                source.setUser(credentials.username());
                source.setPassword(credentials.password());
                dataSource = source;
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot set up " + provider + " connection for " + plugin.getName(), e);
            }
            context = DSL.using(dataSource, provider.getDialect());
        }
        return context;
    }
}

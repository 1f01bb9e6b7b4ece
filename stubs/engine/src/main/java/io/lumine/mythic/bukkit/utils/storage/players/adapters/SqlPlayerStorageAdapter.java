// Stand-in for the utility library's SQL player storage base: holds the connector; subclasses set up their schema in load and write the queries.
package io.lumine.mythic.bukkit.utils.storage.players.adapters;

import io.lumine.mythic.bukkit.utils.storage.players.PlayerStorageAdapter;
import io.lumine.mythic.bukkit.utils.storage.players.Profile;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlConnector;

import org.bukkit.plugin.Plugin;

public abstract class SqlPlayerStorageAdapter<P extends Plugin, T extends Profile> implements PlayerStorageAdapter<T> {

    private final SqlConnector connector;

    public SqlPlayerStorageAdapter(P plugin, SqlConnector connector) {
        this.connector = connector;
    }

    /** Prepares the database (schema, migrations). */
    public abstract void load(P plugin);

    public SqlConnector getConnector() {
        return connector;
    }
}

// Stand-in for the utility library's SQL credentials property: Host, Port, Database, Username and Password under a node, each defaulting to this machine's server.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlCredentials;

import java.util.Map;

public class SqlCredentialsProp extends Property<SqlCredentials> {

    public SqlCredentialsProp(PropertyScope scope, String key) {
        super(scope, key, SqlCredentials.DEFAULT);
    }

    @Override
    protected SqlCredentials parse(Object raw) {
        if (!(raw instanceof Map<?, ?> map)) return null;
        SqlCredentials d = SqlCredentials.DEFAULT;
        return new SqlCredentials(
                string(map, "Host", d.host()),
                Integer.parseInt(string(map, "Port", String.valueOf(d.port()))),
                string(map, "Database", d.database()),
                string(map, "Username", d.username()),
                string(map, "Password", d.password()));
    }

    private static String string(Map<?, ?> map, String key, String def) {
        Object value = map.get(key);
        return value == null ? def : String.valueOf(value);
    }
}

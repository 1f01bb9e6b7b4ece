// Stand-in for the utility library's SQL credentials: where and as whom to connect. Defaults point at this machine.
package io.lumine.mythic.bukkit.utils.storage.sql;

public record SqlCredentials(String host, int port, String database, String username, String password) {

    public static final SqlCredentials DEFAULT = new SqlCredentials("127.0.0.1", 3306, "test", "root", "");
}

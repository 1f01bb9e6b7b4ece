// Stand-in for the game server's configuration-phase event, fired off the tick thread before a player joins.
package io.papermc.paper.event.connection.configuration;

import io.papermc.paper.connection.PlayerConfigurationConnection;
import org.bukkit.event.Event;

public class AsyncPlayerConnectionConfigureEvent extends Event {
    private final PlayerConfigurationConnection connection;
    public AsyncPlayerConnectionConfigureEvent(PlayerConfigurationConnection connection) { super(true); this.connection = connection; }
    public PlayerConfigurationConnection getConnection() { return connection; }
}

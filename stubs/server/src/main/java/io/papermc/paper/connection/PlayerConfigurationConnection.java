// Stand-in for the game server's connection in the configuration phase: its profile, and a disconnect with a reason.
package io.papermc.paper.connection;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;

public class PlayerConfigurationConnection {
    private final PlayerProfile profile; private volatile Component disconnectReason;
    public PlayerConfigurationConnection(PlayerProfile profile) { this.profile = profile; }
    public PlayerProfile getProfile() { return profile; }
    /**
     * Only records the reason and leaves the connection open, whereas Paper's disconnect ends the
     * connection.
     */
    public void disconnect(Component reason) { disconnectReason = reason; }
    /** Null while the connection may go on. */
    public Component getDisconnectReason() { return disconnectReason; }
}

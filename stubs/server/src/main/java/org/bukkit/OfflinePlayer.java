// Stand-in for the game server's offline player: a known name and UUID, maybe online.
package org.bukkit;

import org.bukkit.entity.Player;
import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    default boolean isOnline() { return getPlayer() != null; }
    default Player getPlayer() { return Bukkit.getServer() == null ? null : Bukkit.getServer().getPlayer(getUniqueId()); }
    default boolean hasPlayedBefore() { return Bukkit.getServer() != null && java.util.Arrays.stream(Bukkit.getOfflinePlayers()).anyMatch(o -> o.getUniqueId().equals(getUniqueId())); }
    default boolean isOp() { return Bukkit.getServer() != null && Bukkit.getServer().isOp(getUniqueId()); }
    default void setOp(boolean op) { Bukkit.getServer().setOp(getUniqueId(), getName(), op); }

    /** A player who is not (or not necessarily) online. */
    record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {}
}

// Stand-in for the skill engine's player data manager: data made on join (kept in memory for the session
// and later rejoins) and MythicPlayerLoadedEvent fired on the next tick.
package io.lumine.mythic.core.players;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicPlayerLoadedEvent;
import io.lumine.mythic.bukkit.utils.Events;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerManager {
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    public PlayerManager(MythicBukkit plugin) {
        Events.subscribe(PlayerJoinEvent.class, EventPriority.LOWEST).handler(e -> {
            PlayerData data = getProfile(e.getPlayer());
            Bukkit.getScheduler().runTask(plugin, () -> { if (data.getPlayer().isOnline()) Events.call(new MythicPlayerLoadedEvent(data)); });
        }).bindWith(plugin);
    }

    /** The data of a player, made when first asked. */
    public PlayerData getProfile(Player player) {
        if (player == null) return null;
        PlayerData d = players.computeIfAbsent(player.getUniqueId(), k -> new PlayerData(player));
        if (d.getPlayer() != player) d.setPlayer(player);
        return d;
    }

    public Optional<PlayerData> getProfile(UUID id) { return Optional.ofNullable(players.get(id)); }
}

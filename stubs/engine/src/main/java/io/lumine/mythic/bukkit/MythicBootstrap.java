// Stand-in for the skill engine's server bootstrap: online players as engine players.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import org.bukkit.Bukkit;
import java.util.Collection;
import java.util.UUID;

public class MythicBootstrap {
    public Collection<AbstractPlayer> getOnlinePlayers() { return Bukkit.getOnlinePlayers().stream().map(p -> BukkitAdapter.adapt((org.bukkit.entity.Player) p)).toList(); }
    public AbstractPlayer getPlayer(UUID id) { return BukkitAdapter.adapt(Bukkit.getPlayer(id)); }
}

// Stand-in for the skill engine's player view over a game-server player.
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import org.bukkit.entity.Player;

public class BukkitPlayer extends BukkitEntity implements AbstractPlayer {
    public BukkitPlayer(Player player) { super(player); }

    @Override public Player getPlayer() { return (Player) entity; }
    @Override public Player getBukkitEntity() { return (Player) entity; }
    @Override public boolean isOnline() { return getPlayer().isOnline(); }
    @Override public void sendMessage(String message) { CommandHelper.send(getPlayer(), message); }
}

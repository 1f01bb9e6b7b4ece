// Stand-in for the skill engine's data of one player: the caster of the player's skills, with variables and stats.
package io.lumine.mythic.core.players;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import org.bukkit.entity.Player;
import java.util.UUID;

public class PlayerData implements SkillCaster {
    private final UUID uuid;
    private final String name;
    private volatile Player player;
    private final VariableRegistry variables = new VariableRegistry();
    private final StatRegistry statRegistry = new StatRegistry();

    public PlayerData(Player player) { this.uuid = player.getUniqueId(); this.name = player.getName(); this.player = player; }

    /** The data of an online player (through the player manager). */
    public static PlayerData of(AbstractPlayer player) { return MythicBukkit.inst().getPlayerManager().getProfile(player.getPlayer()); }

    void setPlayer(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
    @Override public AbstractPlayer getEntity() { return BukkitAdapter.adapt(player); }
    @Override public AbstractLocation getLocation() { return BukkitAdapter.adapt(player.getLocation()); }
    @Override public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public VariableRegistry getVariables() { return variables; }
    public StatRegistry getStatRegistry() { return statRegistry; }
    @Override public String toString() { return "PlayerData{" + name + "}"; }
}

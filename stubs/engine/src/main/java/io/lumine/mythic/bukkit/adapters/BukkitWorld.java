// Stand-in for the skill engine's world view over a game-server world (equal by name).
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.BukkitAdapter;
import org.bukkit.World;
import java.util.List;

public class BukkitWorld implements AbstractWorld {
    private final World world;

    public BukkitWorld(World world) { this.world = world; }

    public World getBukkitWorld() { return world; }
    @Override public String getName() { return world.getName(); }
    @Override public List<AbstractPlayer> getPlayers() { return world.getPlayers().stream().map(BukkitAdapter::adapt).toList(); }
    @Override public boolean equals(Object o) { return o instanceof AbstractWorld w && w.getName().equals(getName()); }
    @Override public int hashCode() { return getName().hashCode(); }
}

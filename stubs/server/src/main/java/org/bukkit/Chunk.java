// Stand-in for the game server's chunk: a 16x16 column of its world.
package org.bukkit;

import org.bukkit.entity.Entity;

public class Chunk {
    private final World world; private final int x, z;
    public Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
    /**
     * Always true in this stub; on the real server an unloaded chunk reports false.
     */
    public boolean isLoaded() { return true; }
    public Entity[] getEntities() {
        return world.getEntities().stream().filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }
}

// Stand-in for the game server's block: a position in a world with a material, block data and metadata.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

public class Block extends Metadatable.Holder {
    private final World world; private final int x, y, z;
    private Material type = Material.AIR; private BlockData data = new BlockData(Material.AIR); private BlockState state;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; this.data = BlockData.of(type); this.state = null; }
    public boolean isEmpty() { return type == Material.AIR; }
    public BlockData getBlockData() { return data; }
    public void setBlockData(BlockData data) { this.data = data; this.type = data.getMaterial(); }
    /**
     * Returns the same cached state until setType, so changes show at once; the server hands out a
     * new snapshot each call.
     */
    public BlockState getState() {
        if (state == null) state = type.name().endsWith("SIGN") ? new Sign(this) : type == Material.BREWING_STAND ? new BrewingStand(this) : new BlockState(this);
        return state;
    }
}

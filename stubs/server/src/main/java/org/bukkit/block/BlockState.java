// Stand-in for the game server's block state: the block it belongs to.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    private final Block block;
    public BlockState(Block block) { this.block = block; }
    public Block getBlock() { return block; }
    public Material getType() { return block.getType(); }
    public Location getLocation() { return block.getLocation(); }
    /**
     * Does nothing and returns true; the server writes the snapshot back to the block here.
     */
    public boolean update() { return true; }
}

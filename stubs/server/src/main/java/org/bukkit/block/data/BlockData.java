// Stand-in for the game server's block data: the material, and an age for crops.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
    private final Material material;
    public BlockData(Material material) { this.material = material; }
    public Material getMaterial() { return material; }
    public static BlockData of(Material m) {
        return switch (m) { case WHEAT, CARROTS, POTATOES -> new Ageable(m, 7); case BEETROOTS -> new Ageable(m, 3); default -> new BlockData(m); };
    }
    @Override public BlockData clone() { try { return (BlockData) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); } }
}

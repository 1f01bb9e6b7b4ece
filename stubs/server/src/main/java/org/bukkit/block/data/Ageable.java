// Stand-in for the game server's ageable block data (crops).
package org.bukkit.block.data;

import org.bukkit.Material;

public class Ageable extends BlockData {
    private final int max; private int age;
    public Ageable(Material m, int max) { super(m); this.max = max; }
    public int getAge() { return age; }
    /**
     * Takes any age; the server rejects one outside 0 to the maximum.
     */
    public void setAge(int age) { this.age = age; }
    public int getMaximumAge() { return max; }
}

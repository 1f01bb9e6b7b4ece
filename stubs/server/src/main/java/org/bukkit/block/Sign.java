// Stand-in for the game server's sign: four text lines.
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines = {"", "", "", ""};
    public Sign(Block block) { super(block); }
    public String getLine(int i) { return lines[i]; }
    public void setLine(int i, String line) { lines[i] = line == null ? "" : line; }
    public String[] getLines() { return lines.clone(); }
}

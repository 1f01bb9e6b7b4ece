// Stand-in for the game server's ChunkUnloadEvent: constructor and the members the plug-in calls.
package org.bukkit.event.world;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

/**
 * Extends Event directly, not ChunkEvent as in Bukkit.
 */
public class ChunkUnloadEvent extends Event {
    private Chunk chunk;
    public ChunkUnloadEvent(Chunk chunk) {  this.chunk = chunk; }
    public Chunk getChunk() { return chunk; }
    public World getWorld() { return chunk.getWorld(); }
}

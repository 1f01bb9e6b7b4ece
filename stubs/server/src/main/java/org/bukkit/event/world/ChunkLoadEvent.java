// Stand-in for the game server's ChunkLoadEvent: constructor and the members the plug-in calls.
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
public class ChunkLoadEvent extends Event {
    private Chunk chunk;
    private boolean newChunk;
    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {  this.chunk = chunk; this.newChunk = newChunk; }
    public Chunk getChunk() { return chunk; }
    public boolean isNewChunk() { return newChunk; }
    public World getWorld() { return chunk.getWorld(); }
}

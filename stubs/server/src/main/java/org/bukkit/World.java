// Stand-in for the game server's world: a name, its entities, blocks set so far (all else is air), loaded chunks.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class World {
    private final String name; private final UUID uid;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<List<Integer>, Block> blocks = new ConcurrentHashMap<>();
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();

    /** The chunks around the spawn stay loaded from the start, as in the game. */
    public World(String name) {
        this.name = name; this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) getChunkAt(x, z);
    }
    public String getName() { return name; }
    public UUID getUID() { return uid; }
    /**
     * Fixed spawn point in this stub; on the server the spawn comes from the world's own data.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    public List<Entity> getEntities() { return List.copyOf(entities); }
    public List<Player> getPlayers() { return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList(); }
    public void addEntity(Entity e) { if (!entities.contains(e)) entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }

    public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z)); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    public Chunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), k -> new Chunk(this, x, z)); }
    public Chunk getChunkAt(Location l) { return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }
    public boolean isChunkLoaded(int x, int z) { return chunks.containsKey(((long) x << 32) ^ (z & 0xffffffffL)); }

    /** Spawns a dropped item entity at the location. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item i = new Item(location, item.clone());
        return i;
    }
    @Override public String toString() { return "World{" + name + "}"; }
}

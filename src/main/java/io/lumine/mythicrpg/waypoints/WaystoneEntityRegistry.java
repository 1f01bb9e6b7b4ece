/*
 * Tracks one Mythic mob per configured state for each waystone id. Mobs spawn at the waystone's
 * resolved location only while that chunk is loaded, and each is tagged with two PDC strings so it
 * can be recognised later. The constructor subscribes four listeners at once. World load and chunk
 * load call spawnFor for waystones in that world or chunk, and chunk load first re-binds tagged
 * entities already in the chunk. Mob death drops the dead anchor and schedules a respawn, and
 * right-click runs interact skills. All lookups read the collection given to setWaystones, which
 * is empty until it is called.
 */
package io.lumine.mythicrpg.waypoints;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.waypoints.triggers.WaystoneSkillTriggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Spawns, finds and cleans up the per-state anchor mobs of every waystone.
 *
 * <p>Anchors are tagged via PDC ({@code NamespacedKey("mythicrpg","waystone_id")} +
 * {@code NamespacedKey("mythicrpg","waystone_state")}): when a chunk loads we walk
 * its entities and re-bind the right anchor to the right (waystone, state) pair.
 */
public final class WaystoneEntityRegistry {

    /**
     * Both values are written as strings: the id as given in the waystone's config key and the
     * state as its enum name.
     */
    public static final NamespacedKey KEY_WAYSTONE_ID = new NamespacedKey("mythicrpg", "waystone_id");
    public static final NamespacedKey KEY_WAYSTONE_STATE = new NamespacedKey("mythicrpg", "waystone_state");

    private final MythicRPG plugin;
    /** waystoneId → (state → entity). One tracked entity per (waystone, state). */
    private final Map<String, Map<WaystoneState, Entity>> spawnedMobs = new ConcurrentHashMap<>();
    /**
     * Replaced wholesale by setWaystones and read by spawnFor, respawnAll and every listener;
     * until it is set, nothing spawns or matches.
     */
    private Collection<Waystone> waystones = Collections.emptyList();

    /** Optional callback fired whenever a waystone's mobs have just been (re)spawned. */
    private java.util.function.Consumer<Waystone> postSpawnHandler = w -> { };

    /**
     * Listeners are subscribed here and bound to the plugin, so events are handled as soon as the
     * registry exists, even before setWaystones is called.
     */
    public WaystoneEntityRegistry(MythicRPG plugin) {
        this.plugin = plugin;
        registerListeners();
    }

    public void setWaystones(Collection<Waystone> waystones) {
        // The given collection is stored as is, not copied; null becomes an empty list.
        this.waystones = waystones == null ? Collections.emptyList() : waystones;
    }

    public void setPostSpawnHandler(java.util.function.Consumer<Waystone> handler) {
        this.postSpawnHandler = handler == null ? w -> { } : handler;
    }

    /**
     * Removes every tagged entity in each loaded world, including anchors of waystones no longer
     * configured, then clears tracking and spawns anew. Waystones whose chunk isn't loaded get
     * nothing now and are spawned by the chunk-load listener later.
     */
    public void respawnAll() {
        for (World world : Bukkit.getWorlds()) {
            removeExistingMobsIn(world);
        }
        spawnedMobs.clear();
        for (Waystone w : waystones) {
            spawnFor(w);
        }
    }

    /**
     * Only forgets the tracked entities; spawned anchors stay in the world with their tags and are
     * re-bound when their chunk next loads.
     */
    public void shutdown() {
        spawnedMobs.clear();
    }

    /** Returns the tracked mob for the given waystone in the requested state, or null. */
    public Entity getMob(String waystoneId, WaystoneState state) {
        Map<WaystoneState, Entity> byState = spawnedMobs.get(waystoneId);
        return byState == null ? null : byState.get(state);
    }

    public Map<WaystoneState, Entity> getMobsFor(String waystoneId) {
        Map<WaystoneState, Entity> byState = spawnedMobs.get(waystoneId);
        // The returned map is a read-only view of the live per-state map, so later spawns and
        // removals show through it.
        return byState == null ? Collections.emptyMap() : Collections.unmodifiableMap(byState);
    }

    // ----- spawn / despawn -----

    public void spawnFor(Waystone waystone) {
        Optional<Location> maybeLoc = waystone.resolveLocation();
        if (maybeLoc.isEmpty()) return;
        Location loc = maybeLoc.get();
        // Block coordinates become chunk coordinates by arithmetic shift: blockX 37 gives chunk 2
        // and blockX -1 gives chunk -1. Spawning is skipped outright for unloaded chunks rather
        // than loading them.
        if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) return;
        // The per-state map is created even when no spawn succeeds, so getMobsFor can return an
        // empty map for a known id.
        Map<WaystoneState, Entity> byState = spawnedMobs.computeIfAbsent(waystone.getId(), k -> new EnumMap<>(WaystoneState.class));
        boolean spawnedAny = false;
        for (Map.Entry<WaystoneState, WaystoneStateConfig> entry : waystone.getStates().entrySet()) {
            WaystoneState state = entry.getKey();
            WaystoneStateConfig cfg = entry.getValue();
            // A state whose tracked entity is still valid is left alone, so repeated calls only
            // fill gaps left by death, removal or failed spawns.
            if (byState.containsKey(state) && byState.get(state).isValid()) continue;
            Entity spawned = spawnMob(cfg.mobType(), loc, waystone.getId(), state);
            if (spawned != null) {
                byState.put(state, spawned);
                spawnedAny = true;
            }
        }
        // The handler runs only when at least one new entity appeared; its exceptions are logged
        // so they can't escape into the listener or loop that called spawnFor.
        if (spawnedAny) {
            try { this.postSpawnHandler.accept(waystone); }
            catch (Throwable ex) { MythicLogger.error("Waystone '{0}' postSpawnHandler threw: {1}", waystone.getId(), ex.getMessage()); }
        }
    }

    public void despawnFor(String waystoneId) {
        // The entry is removed first, so the waystone is untracked even if some of its entities
        // were already invalid.
        Map<WaystoneState, Entity> byState = spawnedMobs.remove(waystoneId);
        if (byState == null) return;
        for (Entity entity : byState.values()) {
            if (entity != null && entity.isValid()) entity.remove();
        }
    }

    public void despawnAll() {
        // Iterates a snapshot of the ids because despawnFor removes entries from the map as it
        // goes.
        for (String waystoneId : List.copyOf(spawnedMobs.keySet())) {
            despawnFor(waystoneId);
        }
    }

    // ----- internals -----

    private Entity spawnMob(String mobType, Location loc, String waystoneId, WaystoneState state) {
        try {
            // A null result means the mob type is unknown. Both that and any thrown error yield
            // null, leaving that state empty until the next spawnFor call retries it.
            ActiveMob activeMob = MythicBukkit.inst().getMobManager().spawnMob(mobType, loc);
            if (activeMob == null) {
                MythicLogger.error("Waystone '{0}': unknown mob '{1}' for state {2}", waystoneId, mobType, state);
                return null;
            }
            Entity entity = activeMob.getEntity().getBukkitEntity();
            // Tagging happens right after spawning so the entity is recognised by isWaystoneMob
            // and can be re-bound after a chunk reload.
            tagEntity(entity, waystoneId, state);
            return entity;
        } catch (Throwable ex) {
            MythicLogger.error("Waystone '{0}': failed to spawn '{1}' for state {2}: {3}", waystoneId, mobType, state, ex.getMessage());
            return null;
        }
    }

    private static void tagEntity(Entity entity, String waystoneId, WaystoneState state) {
        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        pdc.set(KEY_WAYSTONE_ID, PersistentDataType.STRING, waystoneId);
        pdc.set(KEY_WAYSTONE_STATE, PersistentDataType.STRING, state.name());
    }

    /**
     * Only the id tag is checked; the state tag may still be missing or unparseable, which
     * getWaystoneState reports as null.
     */
    public static boolean isWaystoneMob(Entity entity) {
        return entity != null
                && entity.getPersistentDataContainer().has(KEY_WAYSTONE_ID, PersistentDataType.STRING);
    }

    public static String getWaystoneId(Entity entity) {
        return entity == null ? null : entity.getPersistentDataContainer().get(KEY_WAYSTONE_ID, PersistentDataType.STRING);
    }

    public static WaystoneState getWaystoneState(Entity entity) {
        if (entity == null) return null;
        String raw = entity.getPersistentDataContainer().get(KEY_WAYSTONE_STATE, PersistentDataType.STRING);
        // A stored name that WaystoneState.parse rejects yields null, the same as a missing tag.
        return raw == null ? null : WaystoneState.parse(raw).orElse(null);
    }

    private void removeExistingMobsIn(World world) {
        for (Entity entity : world.getEntities()) {
            if (isWaystoneMob(entity)) entity.remove();
        }
    }

    private List<Waystone> findWaystonesInChunk(Chunk chunk) {
        List<Waystone> matches = new ArrayList<>();
        for (Waystone w : waystones) {
            if (!w.getWorldName().equalsIgnoreCase(chunk.getWorld().getName())) continue;
            // Floor before the cast so negative coordinates land in the right chunk: X -0.5 floors
            // to -1 and shifts to chunk -1, while a plain cast would give 0 and chunk 0.
            int wx = (int) Math.floor(w.getX()) >> 4;
            int wz = (int) Math.floor(w.getZ()) >> 4;
            if (wx == chunk.getX() && wz == chunk.getZ()) matches.add(w);
        }
        return matches;
    }

    // ----- listeners -----

    private void registerListeners() {
        Events.subscribe(WorldLoadEvent.class)
                .handler(event -> Schedulers.sync().runLater(() -> {
                    for (Waystone w : waystones) {
                        if (w.getWorldName().equalsIgnoreCase(event.getWorld().getName())) spawnFor(w);
                    }
                }, 20L))
                .bindWith(plugin);

        Events.subscribe(ChunkLoadEvent.class)
                .handler(event -> {
                    List<Waystone> matches = findWaystonesInChunk(event.getChunk());
                    // Chunks holding no configured waystone are ignored without scheduling
                    // anything.
                    if (matches.isEmpty()) return;
                    // Runs two ticks after the event. First, every tagged entity found in the
                    // chunk is put back into tracking, so spawnFor sees the persisted anchors as
                    // valid and doesn't spawn duplicates.
                    Schedulers.sync().runLater(() -> {
                        for (Entity entity : event.getChunk().getEntities()) {
                            if (!isWaystoneMob(entity)) continue;
                            String wid = getWaystoneId(entity);
                            WaystoneState wstate = getWaystoneState(entity);
                            if (wid == null || wstate == null) continue;
                            // Any tagged entity is re-bound, including one whose id belongs to no
                            // matching waystone; a later entity with the same id and state
                            // replaces an earlier one in the map.
                            spawnedMobs.computeIfAbsent(wid, k -> new EnumMap<>(WaystoneState.class)).put(wstate, entity);
                        }
                        for (Waystone w : matches) {
                            spawnFor(w);
                            // The handler is invoked here for every matching waystone, whether or
                            // not spawnFor spawned anything or already invoked it.
                            try { this.postSpawnHandler.accept(w); }
                            catch (Throwable ex) { MythicLogger.error("Waystone '{0}' postSpawnHandler threw: {1}", w.getId(), ex.getMessage()); }
                        }
                    }, 2L);
                })
                .bindWith(plugin);

        // If a Mythic mob with a waystone PDC tag dies, respawn that anchor after 1 second.
        Events.subscribe(MythicMobDeathEvent.class)
                .handler(event -> {
                    Entity entity = event.getEntity();
                    if (!isWaystoneMob(entity)) return;
                    String wid = getWaystoneId(entity);
                    if (wid == null) return;
                    // Drop it from the map so spawnFor doesn't think it's still alive.
                    Map<WaystoneState, Entity> byState = spawnedMobs.get(wid);
                    // Matches by UUID against every state's entry and removes the dead entity from
                    // whichever state held it, so the validity check in spawnFor no longer sees
                    // it.
                    if (byState != null) byState.values().removeIf(e -> e != null && e.getUniqueId().equals(entity.getUniqueId()));
                    // Lookup is case-insensitive; a tag whose id matches no configured waystone
                    // gets no respawn.
                    Waystone waystone = waystones.stream().filter(w -> w.getId().equalsIgnoreCase(wid)).findFirst().orElse(null);
                    if (waystone == null) return;
                    // spawnFor only refills states without a valid entity, so other living anchors
                    // of the same waystone are left as they are.
                    Schedulers.sync().runLater(() -> spawnFor(waystone), 20L);
                })
                .bindWith(plugin);

        // Right-click an anchor → run the active profile's INTERACT waystone skills.
        Events.subscribe(PlayerInteractEntityEvent.class)
                .handler(event -> {
                    // Bukkit fires this event once per hand, so only the main-hand call runs
                    // skills; otherwise the off-hand call would run them a second time.
                    if (event.getHand() != EquipmentSlot.HAND) return;
                    Entity entity = event.getRightClicked();
                    if (!isWaystoneMob(entity)) return;
                    String wid = getWaystoneId(entity);
                    if (wid == null) return;
                    Waystone waystone = waystones.stream().filter(w -> w.getId().equalsIgnoreCase(wid)).findFirst().orElse(null);
                    if (waystone == null) return;
                    ProfileWrapper wrapper = plugin.getProfileManager().getProfile(event.getPlayer());
                    // Players without a profile wrapper or an active profile get no skills.
                    if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return;
                    // Passes the waystone's location, or null when it can't be resolved, together
                    // with the player. The waystone id is exposed to the skills both as metadata
                    // and as a string variable, each named waystone.
                    wrapper.getActiveProfile().get().runSkills(
                            WaystoneSkillTriggers.INTERACT,
                            waystone.resolveLocation().map(BukkitAdapter::adapt).orElse(null),
                            BukkitAdapter.adapt(event.getPlayer()),
                            meta -> {
                                meta.setMetadata("waystone", waystone.getId());
                                meta.getVariables().putString("waystone", waystone.getId());
                            });
                })
                .bindWith(plugin);
    }
}

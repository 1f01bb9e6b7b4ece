/*
 * Holds the loaded waystones both as a map keyed by lower-cased id and as an immutable list. On
 * every reload it passes that list to the entity registry and the state applier. Per-player
 * discovery lives in each Profile's discoveredWaystones map, keyed by the exact waystone id.
 * discover and forget both go through setState, which updates that map, asks the applier to show
 * the transition, fires Bukkit events and runs profile skills. teleport checks canTeleportBetween,
 * which adds a network check in front of canTeleport; it then fires a cancellable event before
 * moving the player.
 */
package io.lumine.mythicrpg.waypoints;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.waypoints.events.MythicWaystoneDiscoverEvent;
import io.lumine.mythicrpg.waypoints.events.MythicWaystoneStateChangeEvent;
import io.lumine.mythicrpg.waypoints.events.MythicWaystoneTeleportEvent;
import io.lumine.mythicrpg.waypoints.triggers.WaystoneSkillTriggers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Coordinateur central de tout le système de Waypoints.
 *
 * <p>Responsabilités :
 * <ul>
 *   <li>Cache des Waystones (id → Waystone, listing filtré par réseau)</li>
 *   <li>Cycle de vie des états de découverte par profil (via {@link Profile#getDiscoveredWaystones()})</li>
 *   <li>Sub-systèmes délégués : {@link WaystoneEntityRegistry}, {@link WaystoneStateApplier}</li>
 *   <li>Résolution de téléportation (filtres permission + réseau)</li>
 *   <li>Émission d'événements Bukkit pour les hooks externes</li>
 * </ul>
 */
public class WaypointManager extends ReloadableModule<MythicRPG> {

    private final WaystoneEntityRegistry entityRegistry;
    /**
     * The applier is built on top of the registry, so both subsystems work on the same spawned
     * entities.
     */
    private final WaystoneStateApplier stateApplier;

    /**
     * Keys are lower-cased with Locale.ROOT, which makes getById case-insensitive; profile maps,
     * by contrast, use the id exactly as written.
     */
    private final ConcurrentMap<String, Waystone> waystonesById = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole on each reload and never changed in place, and volatile so that readers
     * on other threads see the newest list.
     */
    private volatile List<Waystone> waystones = Collections.emptyList();

    public WaypointManager(MythicRPG plugin) {
        super(plugin, false);
        this.entityRegistry = new WaystoneEntityRegistry(plugin);
        this.stateApplier = new WaystoneStateApplier(plugin, entityRegistry);
        // Each time the registry spawns a waystone, that waystone's state is forced onto every
        // online player, so a freshly spawned entity reflects each player's discovery.
        this.entityRegistry.setPostSpawnHandler(waystone -> {
            for (var player : Bukkit.getOnlinePlayers()) {
                stateApplier.forceApplyForWaystone(player, waystone);
            }
        });
        
        // Called only after the spawn handler is set, so spawns caused by the first load already
        // run it.
        load(plugin);
    }
    
    @Override
    public void load(MythicRPG plugin) {
        reloadWaystones();
    }

    public void unload() {
        // Shuts down the two subsystems but leaves the cached waystones in place.
        stateApplier.shutdown();
        entityRegistry.shutdown();
    }

    // ------------------------------------------------------------------
    // Chargement des waystones
    // ------------------------------------------------------------------

    public void reloadWaystones() {
        // When waystones are disabled, entities are removed and both subsystems get the same empty
        // list, so nothing stale stays visible.
        if (!getPlugin().getConfiguration().isWaystonesEnabled()) {
            entityRegistry.despawnAll();
            waystonesById.clear();
            this.waystones = List.of();
            entityRegistry.setWaystones(this.waystones);
            stateApplier.setWaystones(this.waystones);
            stateApplier.clearAppliedState();
            return;
        }

        List<Waystone> loaded = WaystoneLoader.loadAll();
        waystonesById.clear();
        for (Waystone w : loaded) {
            // If two ids differ only in case, such as "Alpha" and "alpha", the map keeps the later
            // one while the list keeps both.
            waystonesById.put(w.getId().toLowerCase(Locale.ROOT), w);
        }
        // An immutable snapshot, and the same instance is handed to both subsystems and returned
        // by getWaystones.
        this.waystones = List.copyOf(loaded);
        entityRegistry.setWaystones(this.waystones);
        stateApplier.setWaystones(this.waystones);

        // Runs on the main thread 20 ticks later. Applied state is cleared before entities respawn
        // and before every online player is re-applied, so no record from the previous load
        // carries over.
        Schedulers.sync().runLater(() -> {
            stateApplier.clearAppliedState();
            entityRegistry.respawnAll();

            // Réappliquer l'état des waystones pour tous les joueurs en ligne
            for (var player : Bukkit.getOnlinePlayers()) {
                stateApplier.applyAllForPlayer(player);
            }
        }, 20L); // 1 seconde (20 ticks)
    }

    // ------------------------------------------------------------------
    // Lookups
    // ------------------------------------------------------------------

    public Optional<Waystone> getById(String id) {
        if (id == null) return Optional.empty();
        // The id is lower-cased for the lookup, so getById("ALPHA") finds a waystone whose id is
        // "alpha".
        return Optional.ofNullable(waystonesById.get(id.toLowerCase(Locale.ROOT)));
    }

    public List<Waystone> getByNetwork(String network) {
        // Network names are matched exactly and case-sensitively against each waystone's networks;
        // a null or blank name gives an empty list.
        if (network == null || network.isBlank()) return Collections.emptyList();
        return waystones.stream()
                .filter(w -> w.getNetworks().contains(network))
                .toList();
    }

    // ------------------------------------------------------------------
    // État de découverte (mutations sur Profile.discoveredWaystones)
    // ------------------------------------------------------------------

    /**
     * Retourne la liste des waystones actuellement découverts par le profil.
     */
    public List<Waystone> getDiscoveredFor(Profile profile) {
        if (profile == null) return Collections.emptyList();
        return waystones.stream().filter(w -> {
            // The lookup uses the waystone's raw id, so entries whose ids are no longer loaded are
            // skipped, and the result follows the loader's order.
            WaystoneProfileEntry e = profile.getDiscoveredWaystones().get(w.getId());
            return e != null && e.isDiscovered();
        }).toList();
    }

    /**
     * Marque un waystone comme découvert par ce profil.
     * @return {@code true} si une mutation a été effectuée.
     */
    public boolean discover(Player player, Profile profile, Waystone waystone) {
        return setState(player, profile, waystone, WaystoneState.DISCOVERED, true);
    }

    public boolean forget(Player player, Profile profile, Waystone waystone) {
        // Passes false, so forgetting a waystone never fires the discover event or DISCOVER
        // skills.
        return setState(player, profile, waystone, WaystoneState.UNDISCOVERED, false);
    }

    /**
     * Mute l'état de découverte du couple (profil, waystone).
     * Émet {@link MythicWaystoneStateChangeEvent}, applique la transition via
     * {@link WaystoneStateApplier}, et déclenche
     * les skills {@link WaystoneSkillTriggers#STATE_CHANGE}.
     *
     * @param fireDiscoverTrigger si {@code true} et qu'on passe UNDISCOVERED → DISCOVERED,
     *                            déclenche aussi {@link WaystoneSkillTriggers#DISCOVER}.
     */
    public boolean setState(Player player, Profile profile, Waystone waystone,
                            WaystoneState newState, boolean fireDiscoverTrigger) {
        if (profile == null || waystone == null || newState == null) return false;
        WaystoneProfileEntry existing = profile.getDiscoveredWaystones().get(waystone.getId());
        // A missing entry counts as UNDISCOVERED, so asking for the state the profile already has
        // returns false with no events.
        WaystoneState previous = existing == null ? WaystoneState.UNDISCOVERED : existing.getState();
        if (previous == newState) return false;

        // discover-event reste un custom event ; abort possible
        if (fireDiscoverTrigger && previous == WaystoneState.UNDISCOVERED
                && newState != WaystoneState.UNDISCOVERED && player != null) {
            // Fired only on a first discovery with the flag set and a player present; cancelling
            // it returns false before the profile is touched.
            MythicWaystoneDiscoverEvent discoverEvent =
                    new MythicWaystoneDiscoverEvent(player, profile, waystone);
            Bukkit.getPluginManager().callEvent(discoverEvent);
            if (discoverEvent.isCancelled()) return false;
        }

        if (newState == WaystoneState.UNDISCOVERED) {
            // UNDISCOVERED is stored as the absence of an entry, which is why lookups treat a
            // missing entry as not discovered.
            profile.getDiscoveredWaystones().remove(waystone.getId());
        } else {
            long now = System.currentTimeMillis();
            // A new entry is stamped with the current time, while an existing entry keeps its
            // stamp and only changes state, for example when it moves from DISCOVERED to another
            // non-UNDISCOVERED state.
            profile.getDiscoveredWaystones().compute(waystone.getId(), (k, v) -> {
                if (v == null) return new WaystoneProfileEntry(waystone.getId(), newState, now);
                v.setState(newState);
                return v;
            });
        }
        // The profile is marked dirty on every real change, including changes made without a
        // player.
        profile.setDirtyWaystones(true);

        // With a null player, the profile is still updated and marked dirty, but no transition is
        // applied, no change event fires and no skills run.
        if (player != null) {
            stateApplier.applyTransition(player, waystone, previous, newState);
        }

        if (player != null) {
            MythicWaystoneStateChangeEvent changeEvent =
                    new MythicWaystoneStateChangeEvent(player, profile, waystone, previous, newState);
            // The change event fires after the mutation, and its cancellation is not checked.
            Bukkit.getPluginManager().callEvent(changeEvent);

            // Déclenche les skills liés au changement d'état
            profile.runSkills(
                    WaystoneSkillTriggers.STATE_CHANGE,
                    waystone.resolveLocation().map(BukkitAdapter::adapt).orElse(null),
                    BukkitAdapter.adapt(player),
                    meta -> {
                        // STATE_CHANGE skills see the waystone id plus the new and previous state
                        // names, for example DISCOVERED and UNDISCOVERED on a first discovery.
                        // Their location is null when the waystone's location cannot be resolved.
                        meta.setMetadata("waystone", waystone.getId());
                        meta.getVariables().putString("waystone", waystone.getId());
                        meta.getVariables().putString("waystone-state", newState.name());
                        meta.getVariables().putString("waystone-previous-state", previous.name());
                    }
            );

            // Uses the same condition as the discover event, so DISCOVER skills run after
            // STATE_CHANGE skills and only on a first discovery.
            if (fireDiscoverTrigger && previous == WaystoneState.UNDISCOVERED
                    && newState != WaystoneState.UNDISCOVERED) {
                profile.runSkills(
                        WaystoneSkillTriggers.DISCOVER,
                        waystone.resolveLocation().map(BukkitAdapter::adapt).orElse(null),
                        BukkitAdapter.adapt(player),
                        meta -> {
                            meta.setMetadata("waystone", waystone.getId());
                            meta.getVariables().putString("waystone", waystone.getId());
                        }
                );
            }
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Téléportation
    // ------------------------------------------------------------------

    /**
     * @return {@code true} si le profil peut se téléporter vers le waystone donné
     *         (découvert + permission + conditions de téléportation).
     */
    public boolean canTeleport(Profile profile, Waystone destination) {
        if (profile == null || destination == null) return false;
        WaystoneProfileEntry entry = profile.getDiscoveredWaystones().get(destination.getId());
        // The profile must hold a discovered entry for the destination's exact id before
        // permission or conditions are checked.
        if (entry == null || !entry.isDiscovered()) return false;
        if (destination.getPermission() != null && !destination.getPermission().isBlank()) {
            // A non-blank permission requires an online player who holds it; an offline profile is
            // refused.
            if (profile.getPlayer() == null || !profile.getPlayer().hasPermission(destination.getPermission())) {
                return false;
            }
        }
        // Custom teleport conditions are checked last, only after discovery and permission pass.
        return destination.matchesTeleportConditions(profile);
    }

    /**
     * Vérifie le lien réseau entre source et destination.
     */
    public boolean canTeleportBetween(Profile profile, Waystone source, Waystone destination) {
        // The network check runs only when both ends are given, so a null source skips it and only
        // canTeleport decides.
        if (source != null && destination != null && !source.sharesNetworkWith(destination)) {
            return false;
        }
        return canTeleport(profile, destination);
    }

    /**
     * Téléporte physiquement le joueur. Émet {@link MythicWaystoneTeleportEvent} en amont
     * (Cancellable). Retourne {@code true} si la téléportation a réussi.
     */
    public boolean teleport(Player player, Profile profile, Waystone source, Waystone destination) {
        if (player == null || destination == null) return false;
        if (!canTeleportBetween(profile, source, destination)) return false;

        Optional<Location> maybeLoc = destination.resolveLocation();
        if (maybeLoc.isEmpty()) {
            // Logs the error and returns before the teleport event fires, so listeners never see a
            // teleport with no target.
            MythicLogger.error("Waystone '{0}': destination location unresolved (world unloaded?)", destination.getId());
            return false;
        }
        Location loc = maybeLoc.get();

        MythicWaystoneTeleportEvent event = new MythicWaystoneTeleportEvent(player, profile, source, destination);
        // Fired only after every check and the location lookup have succeeded; a cancelled event
        // stops the teleport.
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;

        // If Bukkit refuses the teleport, no skills run.
        if (!player.teleport(loc)) return false;

        // TELEPORT skills run at the destination. The source id is added only when a source was
        // given.
        profile.runSkills(
            WaystoneSkillTriggers.TELEPORT,
            BukkitAdapter.adapt(loc),
            BukkitAdapter.adapt(player),
            meta -> {
                meta.setMetadata("waystone", destination.getId());
                meta.getVariables().putString("waystone", destination.getId());
                if (source != null) {
                    meta.setMetadata("waystone-source", source.getId());
                    meta.getVariables().putString("waystone-source", source.getId());
                }
            }
        );

        return true;
    }

    // ------------------------------------------------------------------
    // Respawn binding
    // ------------------------------------------------------------------

    public void setRespawnWaystone(Profile profile, Waystone waystone) {
        if (profile == null) return;
        // A null waystone clears the binding. The dirty flag is set only when the stored id
        // actually changes.
        String desired = waystone == null ? null : waystone.getId();
        String current = profile.getRespawnWaystoneId();
        if (Objects.equals(current, desired)) return;
        profile.setRespawnWaystoneId(desired);
        profile.setDirtyRespawnWaystone(true);
    }

    public Optional<Waystone> getRespawnWaystone(Profile profile) {
        if (profile == null || profile.getRespawnWaystoneId() == null) return Optional.empty();
        // The stored id is resolved through getById, so the match is case-insensitive, and an
        // empty result comes back when that waystone is no longer loaded.
        return getById(profile.getRespawnWaystoneId());
    }

    // ------------------------------------------------------------------
    // Spatial lookup
    // ------------------------------------------------------------------

    /**
     * Trouve le waystone le plus proche d'une {@link Location}, dans le même monde.
     * @param onlyDiscovered si {@code true}, ignore les waystones non encore découverts.
     */
    public Optional<Waystone> findNearest(Location loc, Profile profile, boolean onlyDiscovered) {
        // If onlyDiscovered is true but the profile is null, the discovery filter is skipped and
        // every waystone in the same world counts.
        if (loc == null) return Optional.empty();
        Waystone best = null;
        double bestDistSq = Double.POSITIVE_INFINITY;
        for (Waystone w : waystones) {
            // World names are compared without regard to case; waystones in other worlds are never
            // candidates.
            if (!w.getWorldName().equalsIgnoreCase(loc.getWorld().getName())) continue;
            if (onlyDiscovered && profile != null) {
                WaystoneProfileEntry e = profile.getDiscoveredWaystones().get(w.getId());
                if (e == null || !e.isDiscovered()) continue;
            }
            // Squared distances avoid a square root and still rank correctly. For example, 9 beats
            // 25 (3 blocks against 5), and because of the strict less-than, a tie keeps the
            // earlier waystone in the list.
            double d = w.squaredDistanceTo(loc);
            if (d < bestDistSq) { bestDistSq = d; best = w; }
        }
        return Optional.ofNullable(best);
    }

    // ------------------------------------------------------------------
    // Accesseurs sub-systèmes
    // ------------------------------------------------------------------

    public WaystoneEntityRegistry getEntityRegistry() { return entityRegistry; }
    public WaystoneStateApplier getStateApplier() { return stateApplier; }

    /**
     * Returns the current immutable snapshot; a later reload replaces the field, so callers keep
     * whatever list they were given.
     */
    public List<Waystone> getWaystones() { return waystones; }
}

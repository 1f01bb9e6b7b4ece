package io.lumine.mythicrpg.waypoints;

import io.lumine.mythic.bukkit.BukkitAPIHelper;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.events.MythicRPGProfileLoadedEvent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;

/**
 * Applies {@link WaystoneState} to the player-personal mob display.
 *
 * <p>Works by per-player {@code hideEntity} / {@code showEntity} filtering,
 * so each player only sees the display for their own state.
 *
 * <p>Only the mob whose {@link WaystoneState} key matches the desired state
 * stays visible — every other spawned mob for that waystone is hidden from
 * the player.
 */
public final class WaystoneStateApplier {

	private final MythicRPG plugin;
	private final WaystoneEntityRegistry registry;
	/**
	 * Last state applied per player, keyed by waystone id; it lets repeat applies be skipped and
	 * tells shutdown which mobs to show again.
	 */
	private final Map<UUID, Map<String, WaystoneState>> appliedState = new ConcurrentHashMap<>();
	/** Per-player set of waystone ids that should render as discovered regardless of profile state. */
	private final Map<UUID, Set<String>> revealOverrides = new ConcurrentHashMap<>();
	/**
	 * Per-player set of waystone ids forced to render as undiscovered; it is checked before the
	 * reveal set, so a hide wins if an id is in both.
	 */
	private final Map<UUID, Set<String>> hideOverrides = new ConcurrentHashMap<>();

	/**
	 * Starts empty, so every apply does nothing until setWaystones is called.
	 */
	private Collection<Waystone> waystones = Collections.emptyList();

	public WaystoneStateApplier(MythicRPG plugin, WaystoneEntityRegistry registry) {
		this.plugin = plugin;
		this.registry = registry;
		registerListeners();
	}

	public void setWaystones(Collection<Waystone> waystones) {
		// A null collection counts as "no waystones". The given collection is stored as-is and
		// read on each apply.
		this.waystones = waystones == null ? Collections.emptyList() : waystones;
	}

	// ── resolution ───────────────────────────────────────────────────────

	/**
	 * Maps the player's discovery entry to the waystone's display state.
	 * Falls back to {@link WaystoneState#UNDISCOVERED} if there is no entry.
	 */
	public WaystoneState resolveState(Profile profile, String waystoneId) {
		// An entry that is missing, or a null profile or id, all read as UNDISCOVERED, the same
		// default the state condition uses.
		if (profile == null || waystoneId == null) return WaystoneState.UNDISCOVERED;
		WaystoneProfileEntry entry = profile.getDiscoveredWaystones().get(waystoneId);
		if (entry == null) return WaystoneState.UNDISCOVERED;
		return entry.getState();
	}

	// ── apply ───────────────────────────────────────────────────────────

	/**
	 * Recompute and apply the desired state for every registered waystone,
	 * for one player. Used on join and profile load.
	 */
	public void applyAllForPlayer(Player player) {
		if (player == null) return;
		Profile profile = activeProfile(player);
		if (profile == null) return;
		for (Waystone waystone : waystones) {
			applyForWaystone(player, profile, waystone, false);
		}
	}

	/** Apply desired state for a single waystone, for one player. */
	public void applyForWaystone(Player player, Waystone waystone) {
		if (player == null || waystone == null) return;
		Profile profile = activeProfile(player);
		if (profile == null) return;
		applyForWaystone(player, profile, waystone, false);
	}

	/**
	 * Forcibly re-applies a waystone's state, ignoring any cached state.
	 */
	public void forceApplyForWaystone(Player player, Waystone waystone) {
		if (player == null || waystone == null) return;
		Profile profile = activeProfile(player);
		if (profile == null) return;
		applyForWaystone(player, profile, waystone, true);
	}

	/** Clear all per-player cached state. */
	public void clearAppliedState() {
		appliedState.clear();
	}

	/**
	 * Apply a state transition for a single waystone, firing OnEnter skills
	 * if the state actually changed.
	 */
	public void applyTransition(Player player, Waystone waystone, WaystoneState previousState, WaystoneState newState) {
		if (player == null || waystone == null) return;
		Profile profile = activeProfile(player);
		if (profile == null) return;
		// Always forced, so the display is redrawn even when the cache already holds the new
		// state. OnEnter skills fire only on a real change, and fire even when no mobs are
		// spawned.
		applyForWaystone(player, profile, waystone, true);
		if (previousState != newState) {
			WaystoneStateConfig cfg = waystone.getStateConfig(newState);
			// getStateConfig may give null for a state with no block; fireOnEnterSkills then does
			// nothing.
			fireOnEnterSkills(player, cfg);
		}
	}

	private void applyForWaystone(Player player, Profile profile, Waystone waystone, boolean force) {
		Map<WaystoneState, Entity> mobs = registry.getMobsFor(waystone.getId());
		// Returns before the cache is written, so this waystone is not recorded and a later apply
		// will not be skipped.
		if (mobs.isEmpty()) return; // no mobs spawned for this waystone
		WaystoneState desired = resolveDesiredState(player, profile, waystone);
		Map<String, WaystoneState> byWaystone = appliedState
			.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
		WaystoneState previous = byWaystone.get(waystone.getId());

		// The cache holds the state, not the entities. If the mobs are respawned, the cached state
		// still matches, and only a forced apply reaches the new entities.
		if (!force && previous == desired) return; // idempotent

		for (Map.Entry<WaystoneState, Entity> entry : mobs.entrySet()) {
			Entity entity = entry.getValue();
			// Dead or unloaded mobs are skipped, but the state is still recorded below.
			if (entity == null || !entity.isValid()) continue;
			// Exactly one state's mob stays visible. If no mob is spawned for the desired state,
			// the player sees none of them.
			if (entry.getKey() == desired) {
				player.showEntity(plugin, entity);
			} else {
				player.hideEntity(plugin, entity);
			}
		}
		byWaystone.put(waystone.getId(), desired);
	}

	private WaystoneState resolveDesiredState(Player player, Profile profile, Waystone waystone) {
		UUID uuid = player.getUniqueId();
		Set<String> hides = hideOverrides.get(uuid);
		// Overrides take priority over profile data, and hide is checked before reveal.
		if (hides != null && hides.stream().anyMatch(waystone.getId()::equalsIgnoreCase)) return WaystoneState.UNDISCOVERED;
		Set<String> reveals = revealOverrides.get(uuid);
		if (reveals != null && reveals.stream().anyMatch(waystone.getId()::equalsIgnoreCase)) return WaystoneState.DISCOVERED;
		return resolveState(profile, waystone.getId());
	}

	// ── override API ─────────────────────────────────────────────────────

	/**
	 * Forcibly swap the player's view of this waystone to the
	 * {@link WaystoneState#DISCOVERED} display, regardless of profile state.
	 */
	public void overrideReveal(Player player, String waystoneId) {
		if (player == null || waystoneId == null) return;
		// A concurrent key set, matching the concurrent outer maps.
		revealOverrides.computeIfAbsent(player.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(waystoneId);
		Set<String> hides = hideOverrides.get(player.getUniqueId());
		// Reveal and hide are kept exclusive, so the newest call wins.
		if (hides != null) hides.removeIf(waystoneId::equalsIgnoreCase);
		reapplySingle(player, waystoneId);
	}

	/** Force this waystone to render as {@link WaystoneState#UNDISCOVERED}. */
	public void overrideHide(Player player, String waystoneId) {
		if (player == null || waystoneId == null) return;
		hideOverrides.computeIfAbsent(player.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(waystoneId);
		Set<String> reveals = revealOverrides.get(player.getUniqueId());
		// Drops any reveal so this hide is the only override left for the id.
		if (reveals != null) reveals.removeIf(waystoneId::equalsIgnoreCase);
		reapplySingle(player, waystoneId);
	}

	/** Clear any reveal / hide override and reapply the profile-driven state. */
	public void clearOverride(Player player, String waystoneId) {
		if (player == null || waystoneId == null) return;
		Set<String> hides = hideOverrides.get(player.getUniqueId());
		if (hides != null) hides.removeIf(waystoneId::equalsIgnoreCase);
		Set<String> reveals = revealOverrides.get(player.getUniqueId());
		if (reveals != null) reveals.removeIf(waystoneId::equalsIgnoreCase);
		reapplySingle(player, waystoneId);
	}

	private void reapplySingle(Player player, String waystoneId) {
		Profile profile = activeProfile(player);
		if (profile == null) return;
		for (Waystone waystone : waystones) {
			// The id is matched ignoring case, and only the first matching waystone is applied. An
			// unknown id applies nothing, but the override stays stored.
			if (!waystone.getId().equalsIgnoreCase(waystoneId)) continue;
			applyForWaystone(player, profile, waystone, true);
			return;
		}
	}

	// ── skills ──────────────────────────────────────────────────────────

	private void fireOnEnterSkills(Player player, WaystoneStateConfig cfg) {
		// A null config or an empty skill list means there is nothing to cast.
		if (cfg == null || cfg.onEnterSkills().isEmpty()) return;
		BukkitAPIHelper apiHelper = MythicBukkit.inst().getAPIHelper();
		for (String skillName : cfg.onEnterSkills()) {
			// Each skill is isolated, so one that throws is logged and the rest still run.
			try {
				apiHelper.castSkill(player, skillName);
			} catch (Throwable ex) {
				MythicLogger.error("Waystone OnEnter skill '{0}' failed: {1}", skillName, ex.getMessage());
			}
		}
	}

	// ── lifecycle ───────────────────────────────────────────────────────

	public void clearPlayer(UUID playerId) {
		// Overrides are dropped as well, so they do not carry over to the next session.
		appliedState.remove(playerId);
		revealOverrides.remove(playerId);
		hideOverrides.remove(playerId);
	}

	public void shutdown() {
		// Undo any hide we applied for online players before clearing our state.
		for (Player player : Bukkit.getOnlinePlayers()) {
			// Only waystones this applier recorded for the player are shown again. Every mob is
			// shown, including the one already visible.
			for (String waystoneId : appliedState.getOrDefault(player.getUniqueId(), Collections.emptyMap()).keySet()) {
				Map<WaystoneState, Entity> mobs = registry.getMobsFor(waystoneId);
				for (Entity entity : mobs.values()) {
					if (entity != null && entity.isValid()) {
						player.showEntity(plugin, entity);
					}
				}
			}
		}
		// Cleared only after the show loop, because that loop reads appliedState.
		appliedState.clear();
		revealOverrides.clear();
		hideOverrides.clear();
	}

	// ── helpers ─────────────────────────────────────────────────────────

	private Profile activeProfile(Player player) {
		if (player == null) return null;
		ProfileWrapper wrapper = plugin.getProfileManager().getProfile(player);
		if (wrapper == null) return null;
		// No wrapper or no active profile gives null, and every caller treats that as "do
		// nothing".
		return wrapper.getActiveProfile().orElse(null);
	}

	// ── listeners ────────────────────────────────────────────────────────

	private void registerListeners() {
		// Defer the apply on join so the player's profile has time to load.
		Events.subscribe(PlayerJoinEvent.class)
		      .handler(event -> Schedulers.sync().runLater(() -> {
			      // Runs 20 ticks after join. If the profile is still not loaded, this does
			      // nothing, and the profile-loaded path below applies instead.
			      Player player = event.getPlayer();
			      applyAllForPlayer(player);
		      }, 20L)) // 1s @ 20 TPS
		      .bindWith(plugin);

		// Applies again two ticks after the profile loads. When join already applied the same
		// states, the cache makes this a no-op.
		Events.subscribe(MythicRPGProfileLoadedEvent.class)
		      .handler(event -> Schedulers.sync().runLater(() -> applyAllForPlayer(event.getPlayer()), 2L))
		      .bindWith(plugin);

		// Drops all per-player state on quit.
		Events.subscribe(PlayerQuitEvent.class)
		      .handler(event -> clearPlayer(event.getPlayer().getUniqueId()))
		      .bindWith(plugin);

		// Reacts only when this plugin is disabled, not when any other plugin is.
		Events.subscribe(PluginDisableEvent.class)
		      .filter(event -> event.getPlugin() == plugin)
		      .handler(event -> shutdown())
		      .bindWith(plugin);
	}
}

/*
 * Keeps RPG profiles for online players in memory, loading them from SQL or JSON storage when
 * Mythic reports a player loaded, and saving and releasing them when the player quits. On Paper
 * servers that have the connection-configuration event, a helper class is loaded by reflection so
 * profiles can be preloaded before join and parked in a pending map for up to 15 seconds.
 * loadProfile consumes that pending entry before falling back to a normal load-or-create. Once
 * initialization and variable restore finish on the main thread, the profile is cached by UUID and
 * by lowercased name, and the loaded events fire. unload saves synchronously and clears all three
 * maps.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicPlayerLoadedEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.storage.players.PlayerRepository;
import io.lumine.mythic.bukkit.utils.storage.players.adapters.file.JsonPlayerStorageAdapter;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlConnector;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.api.events.PlayerDataLoadedEvent;
import io.lumine.mythicrpg.api.events.PlayerDataReleasedEvent;
import io.lumine.mythicrpg.api.storage.ProfileVariableStore;
import io.lumine.mythicrpg.config.ProfileLoadingStrategy;
import io.lumine.mythicrpg.events.MythicRPGPlayerLoadedEvent;
import io.lumine.mythicrpg.profiles.casting.CastingManager;
import io.lumine.mythicrpg.profiles.handoff.ProfileHandoff;
import io.lumine.mythicrpg.profiles.variables.SqlVariableStore;
import io.lumine.mythicrpg.profiles.variables.SqliteVariableStore;
import io.lumine.mythicrpg.profiles.variables.VariableStorage;
import io.lumine.mythicrpg.storage.StorageDriver;
import io.lumine.mythicrpg.storage.sql.SqlStorage;
import io.lumine.mythicrpg.utils.json.ProfileMultiConverterDeserializer;
import io.lumine.mythicrpg.utils.json.ProfileSpellDataDeserializer;

import java.io.File;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerQuitEvent;

public class ProfileManager extends PlayerRepository<MythicRPG, ProfileWrapper> {

    /**
     * Pending preloads older than this are dropped by takePendingProfile and by the sweep in load;
     * a profile stored at time t is valid until t + 15000 ms.
     */
    private static final long PENDING_PROFILE_EXPIRY_MS = TimeUnit.SECONDS.toMillis(15);
    /**
     * Held as a string so the Paper-only event is resolved at runtime through reflection; where it
     * is absent, classExists returns false and join-time loading is kept.
     */
    private static final String CONFIGURATION_PHASE_EVENT_CLASS = "io.papermc.paper.event.connection.configuration.AsyncPlayerConnectionConfigureEvent";
    /**
     * Loaded only by registerConfigurationPhaseSupport, which calls its static
     * register(ProfileManager) method.
     */
    private static final String CONFIGURATION_PHASE_SUPPORT_CLASS = "io.lumine.mythicrpg.profiles.PaperConfigurationPhaseProfileLoader";
    private final CastingManager castingManager;
    private final SkillListeners skillListeners;
    /** Profiles keyed by player UUID and presented to gameplay code as the in-memory snapshot. */
    private final Map<UUID, ProfileWrapper> loadedProfilesById = new ConcurrentHashMap<>();
    /** Reverse index for API and command lookups by profile name (case-insensitive). */
    private final Map<String, ProfileWrapper> loadedProfilesByName = new ConcurrentHashMap<>();
    /**
     * Profiles preloaded during the configuration phase and waiting for the player to join;
     * entries leave on take, on quit, or when the sweep finds them expired.
     */
    private final Map<UUID, PendingProfile> pendingProfiles = new ConcurrentHashMap<>();
    private final VariableStorage variableStorage;

    /**
     * Created lazily by getVariableStore under the instance lock, and closed in unload under the
     * same lock.
     */
    private SqliteVariableStore sqliteVariableStore;
    private final ProfileHandoff handoff;

    /**
     * Loading is driven by the MythicPlayerLoadedEvent subscription in load, so the repository's
     * auto-load flag is turned off here.
     */
    public ProfileManager(MythicRPG plugin) {
        super(plugin, ProfileWrapper.class);
        this.handoff = new ProfileHandoff(this);
        this.autoLoadProfiles = false;

        this.variableStorage = plugin.getConfiguration().getVariableStorage();

        this.castingManager = new CastingManager(plugin, this);
        this.skillListeners = new SkillListeners(plugin, this);

        var storageType = plugin.getConfiguration().getStorageType();
        // Fails before any storage is built when an SQL driver is configured without Premium.
        requirePremiumSqlStorage(storageType);
        if (storageType.isSql()) {
            var sqlProvider = storageType.getSqlProvider();
            var credentials = plugin.getConfiguration().getSqlCredentials();
            var connector = new SqlConnector(plugin, sqlProvider, credentials);
            this.initialize(new SqlStorage(this, connector));
        } else {
            // Custom deserializers for ProfileWrapper and ProfileSpellData are registered with the
            // shared Gson only on the file-storage path.
            GsonProvider.update(builder -> builder
                    .registerTypeAdapter(ProfileWrapper.class, new ProfileMultiConverterDeserializer())
                    .registerTypeAdapter(ProfileSpellData.class, new ProfileSpellDataDeserializer()));
            // The switch has only a default branch, so every non-SQL driver ends up with the JSON
            // adapter.
            switch (storageType) {
                default:
                    this.initialize(new JsonPlayerStorageAdapter<>(plugin, ProfileWrapper.class));
            }
        }
    }
    
    /**
     * Rejects sub-profiles the access policy forbids. On SQL storage the new wrapper is written at
     * once; on file storage loadOrCreateProfile does the save.
     */
    @Override
    public ProfileWrapper createProfile(UUID uuid, String playerName, int subProfile) {
        requirePremiumStorageProfile(subProfile);
        var wrapper = new ProfileWrapper(uuid, playerName);
        if (this.getAdapter() instanceof SqlStorage) {
            ((SqlStorage) this.getAdapter()).save(uuid, wrapper);
        }
        return wrapper;
    }

    /**
     * Loads initialization data whenever the base PlayerManager marks a player ready.
     */
    @Override
    public void load(MythicRPG plugin) {
        // Both subscriptions and the sweep are bound to this repository, so they end when it is
        // terminated.
        Events.subscribe(MythicPlayerLoadedEvent.class)
                .handler(e -> loadProfile(e.getPlayer()))
                .bindWith(this);
        // At MONITOR priority, the player is removed from every map first so lookups stop
        // returning them. If no profile was cached (for example, a load still in flight), only the
        // release event fires. Otherwise variables are saved, the active profile is terminated,
        // and the wrapper is saved; release fires once both promises finish, whether they succeed
        // or fail.
        Events.subscribe(PlayerQuitEvent.class, EventPriority.MONITOR)
                .handler(e -> {
                    UUID uuid = e.getPlayer().getUniqueId();
                    pendingProfiles.remove(uuid);
                    var profile = loadedProfilesById.remove(uuid);
                    // Removal uses the player's current name, while the cache key came from the
                    // profile's name in cacheLoadedProfile.
                    loadedProfilesByName.remove(normalizeProfileName(e.getPlayer().getName()));
                    if (profile == null) {
                        this.release(uuid);
                        return;
                    }
                    var unloadResult = profile.saveVariables();
                    unloadProfile(profile, e.getPlayer());
                    var saveResult = this.getAdapter().save(uuid, profile);
                    Promise.allOf(unloadResult, saveResult)
                            .whenComplete((k, ex) -> this.release(uuid));
                })
                .bindWith(this);
        // Runs asynchronously every 20 ticks after a 20-tick delay and clears expired pending
        // preloads that no join consumed.
        Schedulers.async().runRepeating(
                () -> pendingProfiles.entrySet().removeIf(entry -> entry.getValue().expired()),
                20L,
                20L
        ).bindWith(this);
        registerConfigurationPhaseLoading();
    }

    /**
     * Closes active profiles and saves all loaded profiles synchronously.
     */
    public void unload() {
        // Active profiles are terminated before their data is written.
        closeActiveProfiles();
        // The blocking variants are used so every write completes before shutdown continues.
        loadedProfilesById.forEach((uuid, profile) -> {
            profile.saveVariablesNow();
            this.getAdapter().saveSync(uuid, profile);
        });
        loadedProfilesById.clear();
        loadedProfilesByName.clear();
        pendingProfiles.clear();
        // Shares the lock with getVariableStore so closing cannot race a lazy creation.
        synchronized (this) {
            if (this.sqliteVariableStore != null) {
                this.sqliteVariableStore.close();
            }
        }
    }

    /**
     * Non-blocking counterpart of unload: it starts the saves but neither waits for them nor
     * releases anyone.
     */
    public void saveAll() {
        loadedProfilesById.forEach((uuid, profile) -> {
            profile.saveVariables();
            this.getAdapter().save(uuid, profile);
        });
    }

    /**
     * SQLITE reuses one lazily created file store. MYSQL wraps the SQL storage in a new
     * SqlVariableStore on each call and throws when file storage is in use. MYTHICPROXY takes
     * whatever store is registered with the Bukkit services manager and throws if none is
     * registered.
     */
    public synchronized ProfileVariableStore getVariableStore() {
        return switch (variableStorage) {
            case SQLITE -> {
                if (sqliteVariableStore == null) {
                    sqliteVariableStore = new SqliteVariableStore(new File(getPlugin().getDataFolder(), "data/profile-variables.db"));
                }
                yield sqliteVariableStore;
            }
            case MYSQL -> getSqlStorage()
                    .map(SqlVariableStore::new)
                    .orElseThrow(() -> new IllegalStateException("Profiles.VariableStorage MYSQL needs Storage.Driver MYSQL or MARIADB"));
            case MYTHICPROXY -> {
                ProfileVariableStore store = Bukkit.getServicesManager().load(ProfileVariableStore.class);
                if (store == null) {
                    throw new IllegalStateException("Profiles.VariableStorage MYTHICPROXY needs MythicProxy on this server");
                }
                yield store;
            }
        };
    }

    /**
     * True when profiles live in SQL storage, or when variables are saved per profile to a store
     * other than SQLite.
     */
    public boolean sharesPlayerData() {
        return getSqlStorage().isPresent()
                || (getPlugin().getConfiguration().getSaveVariablesPerProfile() && variableStorage != VariableStorage.SQLITE);
    }

    /**
     * The release event is fired off the main thread.
     */
    private void release(UUID uuid) {
        Schedulers.async().run(() -> Events.call(new PlayerDataReleasedEvent(uuid)));
    }

    /**
     * Initializes a profile once its Mythic player data is available.
     *
     * @param profileWrapper Profile wrapper to initialize
     * @param player Bukkit player
     */
    @Override
    public void initProfile(ProfileWrapper profileWrapper, Player player) {
        // The chain runs initializeAsync, short-circuits to false if that did not succeed, and
        // otherwise restores variables for the active profile id. The final main-thread step
        // proceeds only if all of that worked and the player is still online. A player who quit
        // mid-load is therefore never cached, and their quit already took the uncached release
        // path.
        PlayerData plrData = getPlugin().getMythic().getPlayerManager().getProfile(player);
        profileWrapper.initializeAsync(this, player, plrData)
                .thenComposeSync(initialized -> {
                    if (!Boolean.TRUE.equals(initialized)) {
                        return Promise.completed(false);
                    }
                    return profileWrapper.restoreVariables(profileWrapper.getActiveProfileId())
                            .thenApplySync(restored -> true);
                })
                .thenAcceptSync(initialized -> {
                    if (!initialized || !player.isOnline()) {
                        return;
                    }

                    // Caching comes after initializeLoadedProfile, so lookups and the two events
                    // see a fully initialized profile.
                    profileWrapper.initializeLoadedProfile();
                    cacheLoadedProfile(profileWrapper);
                    Events.call(new MythicRPGPlayerLoadedEvent(player, profileWrapper));
                    Events.call(new PlayerDataLoadedEvent(player, profileWrapper.getActiveProfileId()));

                    // Under Premium with FORCE_SELECTION, the profile-select menu opens right
                    // after attaching.
                    if (MythicRPG.isPremium() && getPlugin().getConfiguration().getProfileLoadingStrategy() == ProfileLoadingStrategy.FORCE_SELECTION) {
                        getPlugin().getMenuManager().getProfileSelectMenu().open(player);
                    }

                    Log.info("Attached RPG profile for {0}", player.getName());
                });
    }

    public void loadProfile(Player player) {
        this.loadProfile(player, 0);
    }

    public void loadProfile(Player player, int subProfile) {
        requirePremiumStorageProfile(subProfile);
        // A valid preload skips storage entirely and goes straight to initialization.
        Optional<PendingProfile> pendingProfile = takePendingProfile(player.getUniqueId());
        if (pendingProfile.isPresent()) {
            this.initProfile(pendingProfile.get().profileWrapper(), player);
            return;
        }

        // The online check repeats after the asynchronous load, because the player may have left
        // in between.
        loadOrCreateProfile(player.getUniqueId(), player.getName(), subProfile)
                .thenAcceptSync(profile -> {
                    if (profile == null || !player.isOnline()) {
                        return;
                    }
                    this.initProfile(profile, player);
                });
    }

    @Override
    public void unloadProfile(ProfileWrapper profileWrapper, Player player) {
        // Only the active profile is terminated; a wrapper without one is left untouched.
        profileWrapper.getActiveProfile().ifPresent(profile -> unloadProfile(profile, player));
    }
    
    public void unloadProfile(Profile data, Player player) {
        data.terminate();
    }
    
    public void closeActiveProfiles() {
        getKnownProfiles().forEach(wrapper -> wrapper.getActiveProfile().ifPresent(Terminable::terminate));
    }

    /**
     * Re-runs initialization for cached players who still have a Bukkit player. Variables are not
     * restored and the caches are not updated.
     */
    public void reloadProfiles() {
        for (ProfileWrapper base : getKnownProfiles()) {
            Player player = base.getPlayer();
            if (player == null) continue;

            PlayerData plrData = getPlugin().getMythic().getPlayerManager().getProfile(player);
            base.initializeAsync(this, player, plrData)
                .thenAcceptSync(initialized -> {
                    if (!initialized || !player.isOnline()) return;
                    base.initializeLoadedProfile();
                });
        }
    }

    @Override
    public ProfileWrapper getProfile(Player p) {
        // Reads only the loaded cache, so this returns null until initProfile has finished for the
        // player.
        return p == null ? null : loadedProfilesById.get(p.getUniqueId());
    }

    /**
     * Gets a loaded RPG profile by UUID.
     */
    public Optional<ProfileWrapper> getProfile(UUID uuid) {
        return Optional.ofNullable(loadedProfilesById.get(uuid));
    }

    /**
     * Gets a loaded RPG profile by player name, case-insensitively.
     */
    public Optional<ProfileWrapper> getProfile(String name) {
        // The query is normalized like the cache keys, so "Steve" and "steve" find the same
        // profile; the name must be non-null.
        return Optional.ofNullable(loadedProfilesByName.get(normalizeProfileName(name)));
    }

    public Collection<ProfileWrapper> getKnownProfiles() {
        return loadedProfilesById.values();
    }
    
    public ProfileWrapper getProfile(AbstractPlayer p) {
        return getProfile(BukkitAdapter.adapt(p));
    }
    
    public ProfileWrapper getProfile(PlayerData data) {
        return getProfile(BukkitAdapter.adapt(data.getEntity()));
    }

    public Optional<SqlStorage> getSqlStorage() {
        return getAdapter() instanceof SqlStorage sqlStorage ? Optional.of(sqlStorage) : Optional.empty();
    }

    static void requirePremiumSqlStorage(StorageDriver storageDriver) {
        if (storageDriver != null && storageDriver.isSql() && !MythicRPG.isPremium()) {
            throw new IllegalStateException("Storage.Driver " + storageDriver + " requires MythicRPG Premium. Use Storage.Driver JSON or install MythicRPGPremium.");
        }
    }

    static void requirePremiumStorageProfile(int subProfile) {
        // The policy is built with a null configuration and asked whether this storage-profile
        // index may load; 0 is the default index.
        if (!ProfileAccessPolicy.forConfiguration(null).loadStorageProfile(subProfile).isAllowed()) {
            throw new IllegalStateException("Additional storage profiles require MythicRPG Premium. Use the default storage profile (0).");
        }
    }

    /**
     * Always reads storage profile 0, straight from the adapter, without caching.
     */
    public Promise<Optional<ProfileWrapper>> loadStoredProfile(UUID uuid) {
        return this.getAdapter().load(uuid, 0);
    }
    
    /**
     * Profiles whose player data is not yet attached are skipped.
     */
    public void runTimerSkills(long tick) {
        getKnownProfiles().forEach(wrapper -> wrapper.getActiveProfile().ifPresent(profile -> {
            if (profile.getPlayerData() == null) return;
            AbstractPlayer player = profile.getPlayerData().getEntity().asPlayer();
            profile.runTimerSkills(player, tick);
        }));
    }

    /**
     * There are three exits: non-Paper servers return silently, a missing event class logs at
     * info, and a failed registration logs at severe. In every case, join-time loading through
     * MythicPlayerLoadedEvent still works.
     */
    private void registerConfigurationPhaseLoading() {
        if (!ServerVersion.isPaper()) {
            return;
        }
        if (!classExists(CONFIGURATION_PHASE_EVENT_CLASS, ProfileManager.class.getClassLoader())) {
            Log.info("Paper configuration-phase profile loading unavailable; using legacy join-time loading.");
            return;
        }
        if (!registerConfigurationPhaseSupport(
                CONFIGURATION_PHASE_SUPPORT_CLASS,
                ProfileManager.class.getClassLoader(),
                this
        )) {
            Log.severe("Failed to enable Paper configuration-phase profile loading. Using legacy join-time loading.");
            return;
        }
    }
    
    static boolean classExists(String className, ClassLoader loader) {
        try {
            // Passing false for initialization checks presence without running static
            // initializers; NoClassDefFoundError covers classes whose dependencies are missing.
            Class.forName(className, false, loader);
            return true;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return false;
        }
    }

    static boolean registerConfigurationPhaseSupport(String className, ClassLoader loader, ProfileManager manager) {
        try {
            // Initializes the class and invokes its static register method, so the receiver is
            // null; LinkageError covers Paper-only references failing to link.
            Class<?> handler = Class.forName(className, true, loader);
            handler.getMethod("register", ProfileManager.class).invoke(null, manager);
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            return false;
        }
    }

    /**
     * Blocks the calling thread with join on both the load and the preload, and returns empty if
     * either produces nothing usable.
     */
    Optional<ProfileWrapper> preloadConfigurationProfile(UUID uniqueId, String name) {
        ProfileWrapper profile = this.loadOrCreateProfile(uniqueId, name, 0).join();
        if (profile == null) {
            return Optional.empty();
        }
        Boolean initialized = profile.preloadActiveProfile(this).join();
        if (!initialized) {
            return Optional.empty();
        }
        return Optional.of(profile);
    }

    void storePendingProfile(UUID uniqueId, ProfileWrapper profile) {
        // The deadline is now plus 15000 ms; a second preload for the same UUID replaces the
        // first.
        pendingProfiles.put(uniqueId, new PendingProfile(profile, System.currentTimeMillis() + PENDING_PROFILE_EXPIRY_MS));
    }

    /**
     * An existing stored profile is returned as is. A missing one is created, and since
     * createProfile already saved it on SQL, only file storage saves here, resolving with the new
     * wrapper after the write.
     */
    private Promise<ProfileWrapper> loadOrCreateProfile(UUID uniqueId, String name, int subProfile) {
        return this.getAdapter().load(uniqueId, subProfile)
                .thenComposeAsync(maybeProfile -> {
                    if (maybeProfile.isPresent()) {
                        return Promise.completed(maybeProfile.get());
                    }
                    ProfileWrapper newProfile = createProfile(uniqueId, name, subProfile);
                    if (!(this.getAdapter() instanceof SqlStorage)) {
                        return this.getAdapter().save(uniqueId, newProfile)
                                .thenApplySync(ignored -> newProfile);
                    }
                    return Promise.completed(newProfile);
                });
    }

    private Optional<PendingProfile> takePendingProfile(UUID uniqueId) {
        // Removed before the expiry check, so an entry is consumed once even when it is stale.
        PendingProfile pending = pendingProfiles.remove(uniqueId);
        if (pending == null || pending.expired()) {
            return Optional.empty();
        }
        return Optional.of(pending);
    }

    private void cacheLoadedProfile(ProfileWrapper profile) {
        loadedProfilesById.put(profile.getUniqueId(), profile);
        loadedProfilesByName.put(normalizeProfileName(profile.getName()), profile);
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the server locale, so keys match on every
     * system.
     */
    private static String normalizeProfileName(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    public CastingManager getCastingManager() {
        return castingManager;
    }

    public SkillListeners getSkillListeners() {
        return skillListeners;
    }

    public ProfileHandoff getHandoff() {
        return handoff;
    }

    /**
     * A preloaded wrapper plus the absolute millisecond time after which it no longer counts.
     */
    private record PendingProfile(ProfileWrapper profileWrapper, long expiresAt) {
        private boolean expired() {
            // The comparison is strict, so the profile is still valid at exactly expiresAt.
            return System.currentTimeMillis() > expiresAt;
        }
    }
}

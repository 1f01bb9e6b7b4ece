/*
 * Keeps one player's account record: the character profiles cached by id, the slot each one sits
 * in, and which one is active. It also drives creating, switching and deleting those profiles.
 * Loading runs through initializeAsync or preloadActiveProfile into ensureActiveProfileLoaded,
 * which tries the cache, then SQL storage when the manager's adapter is SqlStorage, or
 * auto-creates slot 1. A switch runs switchActiveProfile, assignActiveProfile, beginSwitch, then
 * completeProfileSwitch: snapshot the outgoing assets, save, recheck the player state, then apply
 * the transfer or roll it back. The switchingProfile and creatingProfile flags make the access
 * checks answer BUSY while that asynchronous work is in flight.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.Result;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.api.storage.ProfileVariableStore;
import io.lumine.mythicrpg.config.Configuration;
import io.lumine.mythicrpg.economy.CurrencyManager;
import io.lumine.mythicrpg.profiles.variables.ProfileVariables;
import io.lumine.mythicrpg.storage.sql.SqlStorage;
import io.lumine.mythicrpg.storage.sql.jooq.Tables;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLPlayerRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileRecord;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ProfileWrapper implements io.lumine.mythic.bukkit.utils.storage.players.Profile {
	/**
	 * Transient fields are skipped by Java serialization and by serializers that honor the
	 * modifier. They hold runtime wiring set by initializeAsync and state that exists only during
	 * a switch.
	 */
	private transient ProfileManager manager;
	private transient Player player;
	private transient PlayerData playerData;
	private UUID uniqueId;
	private String name;
	/**
	 * Defaults to construction time; the three-argument and SQL constructors overwrite it.
	 */
	private long timestamp = System.currentTimeMillis();

	/**
	 * Can stay null while activeProfileId is set, for example right after the SQL constructor,
	 * until ensureActiveProfileLoaded resolves the id to an object.
	 */
	private transient Profile activeProfile;
	/**
	 * Set in assignActiveProfile before a real switch starts and cleared on every exit path of
	 * beginSwitch; while true, every access check returns BUSY.
	 */
	private transient boolean switchingProfile;
	private transient boolean creatingProfile;
	/**
	 * A transfer whose rollback failed. While it is set, create and delete access report
	 * RECOVERY_REQUIRED, and assignActiveProfile retries its rollback before any new switch.
	 */
	private transient ProfileAssetTransfer pendingRecovery;
	/**
	 * Becomes true only after restoreVariables has filled the live registry for an online player.
	 * Both switching with per-profile variables and captureActiveVariables refuse to work without
	 * it.
	 */
	private transient volatile boolean variablesLoaded;
	/**
	 * When true, captureActiveVariables returns null, so saveVariables and saveVariablesNow store
	 * nothing.
	 */
	private transient volatile boolean handedOff;

	private UUID activeProfileId;
	/**
	 * Profile objects by id; cacheProfile, removeCachedProfile and the copying readers lock on
	 * this map itself.
	 */
	private Map<UUID, Profile> profiles = new HashMap<>();
	/**
	 * Slot number to profile id. nextAvailableSlot fills it from 1 upward, and a profile id may be
	 * known here, in the cache, or only as activeProfileId.
	 */
	private Map<Integer, UUID> profilesSlots = new HashMap<>();

	public ProfileWrapper(UUID uniqueId, String name) {
		this.uniqueId = uniqueId;
		this.name = name;
	}

	public ProfileWrapper(UUID uniqueId, String name, long timestamp) {
		this.uniqueId = uniqueId;
		this.name = name;
		this.timestamp = timestamp;
	}

	/**
	 * Builds the wrapper from the player row plus every profile row for that player. Only the slot
	 * mapping is filled; Profile objects are loaded later on demand. The creation time is read in
	 * the server's default zone and converted to epoch milliseconds.
	 */
	public ProfileWrapper(SqlStorage storage, SQLPlayerRecord fetchProfile) {
		DSLContext connection = storage.getConnector().open();
		this.uniqueId = DashedUUIDs.fromBytes(fetchProfile.getPlayerUuid());
		this.name = fetchProfile.getName();
		this.timestamp = fetchProfile.getTimeCreated().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

		Result<SQLProfileRecord> fetchProfiles = connection
			.selectFrom(Tables.MYTHICRPG_PROFILE)
			.where(Tables.MYTHICRPG_PROFILE.PLAYER_UUID.eq(fetchProfile.getPlayerUuid()))
			.fetch();
		for (SQLProfileRecord fetch : fetchProfiles) {
			// If two rows share a slot number, the later row read replaces the earlier one in the
			// map.
			this.profilesSlots.put(fetch.getSlot().intValue(), DashedUUIDs.fromBytes(fetch.getProfileUuid()));
		}
		
		// A null column leaves activeProfileId null, which ensureActiveProfileLoaded treats as
		// auto-create when no profiles exist and as an error when some do.
		if (fetchProfile.getActiveProfile() != null) {
			this.activeProfileId = DashedUUIDs.fromBytes(fetchProfile.getActiveProfile());
		}

	}

	/**
	 * Fire-and-forget form: the loaded profile is initialized on the main thread only when loading
	 * reports true. Callers that need the outcome use initializeAsync and initialize the profile
	 * themselves.
	 */
	public void initialize(ProfileManager manager, Player player, PlayerData playerData) {
		this.initializeAsync(manager, player, playerData)
			.thenAcceptSync(initialized -> {
				if (initialized) {
					this.initializeLoadedProfile();
				}
			});
	}

	public Promise<Boolean> initializeAsync(ProfileManager manager, Player player, PlayerData playerData) {
		this.manager = manager;
		this.player = player;
		// A null player keeps the name that came from storage.
		if (player != null) {
			this.name = player.getName();
		}
		this.playerData = playerData;
		return this.ensureActiveProfileLoaded();
	}

	/**
	 * Sets only the manager, so player and playerData stay as they were, and no profile is
	 * initialized. This lets the active profile be fetched before the player is fully set up.
	 */
	public Promise<Boolean> preloadActiveProfile(ProfileManager manager) {
		this.manager = manager;
		return this.ensureActiveProfileLoaded();
	}

	public Optional<Profile> getActiveProfile() {
		return Optional.ofNullable(this.activeProfile);
	}

	/**
	 * Copies under the lock so callers can iterate without holding it.
	 */
	public List<Profile> getCachedProfiles() {
		synchronized (this.profiles) {
			return List.copyOf(this.profiles.values());
		}
	}

	public Map<Integer, UUID> getProfileSlots() {
		return Map.copyOf(this.profilesSlots);
	}

	/**
	 * Collects every slotted profile: cached ones directly, the others through SQL loads. Without
	 * SQL storage, uncached profiles are simply absent from the result, as are ids SQL cannot
	 * find. Set.copyOf drops an id listed in two slots. The map is concurrent because the load
	 * callbacks add to it asynchronously.
	 */
	public Promise<Map<UUID, Profile>> loadSlotProfiles() {
		Map<UUID, Profile> loaded = new ConcurrentHashMap<>();
		List<io.lumine.mythic.bukkit.utils.promise.Promise<?>> pending = new ArrayList<>();
		for (UUID profileId : Set.copyOf(this.profilesSlots.values())) {
			Profile cached;
			synchronized (this.profiles) {
				cached = this.profiles.get(profileId);
			}
			if (cached != null) {
				loaded.put(profileId, cached);
				continue;
			}
			this.getSqlStorage().ifPresent(sqlStorage -> pending.add(sqlStorage.loadProfile(this, profileId)
				.thenAcceptAsync(profile -> profile.ifPresent(value -> loaded.put(profileId, value)))));
		}
		return io.lumine.mythic.bukkit.utils.promise.Promise.allOf(pending.toArray(io.lumine.mythic.bukkit.utils.promise.Promise<?>[]::new))
			.thenApplyAsync(ignored -> loaded);
	}

	/**
	 * Linear scan of the slots; returns empty when there is no active id or the active id sits in
	 * no slot.
	 */
	public OptionalInt getActiveProfileSlot() {
		if (this.activeProfileId == null) {
			return OptionalInt.empty();
		}
		for (Map.Entry<Integer, UUID> entry : this.profilesSlots.entrySet()) {
			if (this.activeProfileId.equals(entry.getValue())) {
				return OptionalInt.of(entry.getKey());
			}
		}
		return OptionalInt.empty();
	}

	/**
	 * Discards the promise, so the caller never learns whether the switch succeeded.
	 */
	public void setActiveProfile(Profile profile) {
		this.switchActiveProfile(profile);
	}

	/**
	 * Returns true at once when this profile is already active, but only if no recovery is
	 * pending. A pending recovery goes on to assignActiveProfile so its rollback is retried.
	 */
	public Promise<Boolean> switchActiveProfile(Profile profile) {
		if (!this.getProfileSwitchAccess(profile).isAllowed()) {
			return Promise.completed(false);
		}
		if (this.activeProfile != null && this.activeProfileId.equals(profile.getProfileId()) && this.pendingRecovery == null) {
			return Promise.completed(true);
		}
		return this.assignActiveProfile(profile, true, true);
	}

	public void setActiveProfile(int profileNumber) {
		this.switchActiveProfile(profileNumber);
	}

	/**
	 * Resolves slot to id, then to a cached profile or an SQL load. An empty slot is created first
	 * and then switched to. A null from a refused or failed creation reaches
	 * switchActiveProfile(Profile), whose access check yields NOT_FOUND for it.
	 */
	public Promise<Boolean> switchActiveProfile(int profileNumber) {
		if (!this.getProfileSwitchAccess(profileNumber).isAllowed()) {
			return Promise.completed(false);
		}

		UUID profileId = this.profilesSlots.get(profileNumber);
		if (profileId == null) {
			return this.createProfile(profileNumber).thenComposeSync(this::switchActiveProfile);
		}

		Profile profile = this.profiles.get(profileId);
		if (profile != null) {
			return switchActiveProfile(profile);
		}

		Optional<SqlStorage> maybeSqlStorage = this.getSqlStorage();
		if (maybeSqlStorage.isPresent()) {
			return maybeSqlStorage.get().loadProfile(this, profileId)
				.thenComposeSync((maybeProfile) -> {
					if (maybeProfile.isEmpty()) {
						MythicLogger.error("Profile in slot {0} could not be found in SQL", profileNumber);
						return Promise.completed(false);
					}
					return this.switchActiveProfile(maybeProfile.get());
				});
		}

		MythicLogger.error("Profile in slot {0} is not loaded", profileNumber);
		return Promise.completed(false);
	}

	/**
	 * Caches the new profile and claims its slot before storage confirms it, so it already counts
	 * in knownProfileCount. On any failure both entries are removed again. With SQL, the profile
	 * row and then the wrapper must both save. The result is null on refusal or failure, and
	 * creatingProfile makes other access checks answer BUSY until the result is known.
	 */
	public io.lumine.mythic.bukkit.utils.promise.Promise<Profile> createProfile(int profileNumber) {
		if (!this.getProfileCreateAccess(profileNumber).isAllowed()) {
			return Promise.completed(null);
		}

		this.creatingProfile = true;
		UUID uuid = UUID.randomUUID();
		Profile profile = new Profile(uuid);
		this.cacheProfile(profile);
		this.profilesSlots.put(profileNumber, uuid);

		Optional<SqlStorage> maybeSqlStorage = this.getSqlStorage();
		if (maybeSqlStorage.isEmpty()) {
			this.creatingProfile = false;
			return Promise.completed(profile);
		}

		SqlStorage sqlStorage = maybeSqlStorage.get();
		try {
			return sqlStorage.createProfile(this, uuid, profileNumber)
				.thenComposeSync(created -> Boolean.TRUE.equals(created) ? sqlStorage.save(this.uniqueId, this)
					: io.lumine.mythic.bukkit.utils.promise.Promise.completed(false))
				.thenApplySync(saved -> {
					this.creatingProfile = false;
					if (Boolean.TRUE.equals(saved)) {
						return profile;
					}
					this.removeCachedProfile(profileNumber, uuid);
					MythicLogger.error("Failed to create or save new profile in SQL");
					return null;
				})
				.exceptionallySync(ex -> {
					this.creatingProfile = false;
					this.removeCachedProfile(profileNumber, uuid);
					this.reportSwitchFailure(ex.getMessage());
					return null;
				});
		} catch (RuntimeException ex) {
			this.creatingProfile = false;
			this.removeCachedProfile(profileNumber, uuid);
			this.reportSwitchFailure(ex.getMessage());
			return Promise.completed(null);
		}
	}

	/**
	 * Local removal finishes before this returns true; the SQL delete runs asynchronously. The
	 * wrapper is saved only after SQL confirms the delete, so a failed delete leaves the stored
	 * slot mapping as it was.
	 */
	public boolean deleteProfile(int profileNumber) {
		if (!this.getProfileDeleteAccess(profileNumber).isAllowed()) {
			return false;
		}

		UUID profileId = this.profilesSlots.get(profileNumber);
		if (profileId == null) {
			return false;
		}

		// Deleting the active profile ends it and empties the live variables without saving them,
		// so they are not carried into the next profile. Afterwards, no profile is active.
		if (profileId.equals(this.activeProfileId)) {
			if (this.activeProfile != null) {
				this.activeProfile.terminate();
			}
			this.clearProfileVariables();
			this.activeProfile = null;
			this.activeProfileId = null;
		}

		this.removeCachedProfile(profileNumber, profileId);
		// Only has an effect when per-profile variables are enabled.
		this.deleteStoredVariables(profileId);
		this.getSqlStorage().ifPresent(sqlStorage -> sqlStorage.deleteProfile(this, profileId)
			.thenAcceptSync(deleted -> {
				if (!deleted) {
					MythicLogger.error("Failed to delete profile {0} from SQL", profileId);
					return;
				}
				sqlStorage.save(this.uniqueId, this);
			}));

		return true;
	}

	/**
	 * Looks up the online player by id on every call instead of using the stored field; returns
	 * null while the player is offline.
	 */
	public Player getPlayer() {
		return Bukkit.getPlayer(this.uniqueId);
	}

	/**
	 * Needs both a loaded profile and a manager. It passes this wrapper so the profile can reach
	 * its owner.
	 */
	void initializeLoadedProfile() {
		if (this.activeProfile != null && this.manager != null) {
			this.activeProfile.initialize(this.manager, this.player, this.playerData, this);
		}
	}

	/**
	 * Moves a legacy single profile into slot 1 under a fresh id and makes it active. It refuses
	 * if any profile is already known, so existing slots are never overwritten. Nothing is
	 * persisted or initialized here.
	 */
	public void convertOldProfile(Profile profile) {
		if (this.knownProfileCount() != 0) {
			throw new IllegalStateException("Legacy conversion requires an empty profile wrapper");
		}
		MythicLogger.log("Converting old profile...");
		UUID activeProfileId = UUID.randomUUID();
		profile.setProfileId(activeProfileId);
		this.cacheProfile(profile);
		this.activeProfileId = activeProfileId;
		this.activeProfile = profile;
		this.profilesSlots.put(1, activeProfileId);
	}

	/**
	 * Returns empty for adapters other than SqlStorage, which makes the SQL create and load paths
	 * skip.
	 */
	private Optional<SqlStorage> getSqlStorage() {
		if (this.manager != null && this.manager.getAdapter() instanceof SqlStorage sqlStorage) {
			return Optional.of(sqlStorage);
		}
		return Optional.empty();
	}

	/**
	 * Worked example: a new player with auto-create on has no active id and zero known profiles.
	 * createProfile(1) runs, then assignActiveProfile(profile, false, true) activates it without
	 * initializing and saves the wrapper. initialize then calls initializeLoadedProfile.
	 */
	private Promise<Boolean> ensureActiveProfileLoaded() {
		if (this.activeProfile != null) {
			return Promise.completed(true);
		}

		if (this.activeProfileId == null) {
			// Refuses to guess which of several stored profiles should become active.
			if (this.knownProfileCount() != 0) {
				MythicLogger.error("Player {0} has stored characters but no active profile. Restore the active profile before loading.",
					this.uniqueId);
				return Promise.completed(false);
			}
			if (this.manager != null && this.manager.getPlugin().getConfiguration().getAutoCreateFirstProfile()) {
				return this.createProfile(1).thenApplyAsync(profile -> {
					if (profile == null) {
						MythicLogger.error("Failed to create first profile");
						return false;
					}
					this.assignActiveProfile(profile, false, true);
					return true;
				});
			}
			// Reports success with no active profile when auto-create is off.
			return Promise.completed(true);
		}

		// The cached profile is assigned without initialization; initialize does that after this
		// promise completes.
		Profile cachedProfile = this.profiles.get(this.activeProfileId);
		if (cachedProfile != null) {
			this.assignActiveProfile(cachedProfile, false, false);
			return Promise.completed(true);
		}

		Optional<SqlStorage> maybeSqlStorage = this.getSqlStorage();
		if (maybeSqlStorage.isPresent()) {
			return maybeSqlStorage.get().loadProfile(this, this.activeProfileId).thenApplyAsync(maybeProfile -> {
				if (maybeProfile.isEmpty()) {
					MythicLogger.error("Active Profile could not be found in SQL");
					return false;
				}
				this.assignActiveProfile(maybeProfile.get(), false, false);
				return true;
			});
		}

		MythicLogger.error("Active Profile could not be found");
		return Promise.completed(false);
	}

	/**
	 * Checks are ordered BUSY, then RECOVERY_REQUIRED, then the configured policy. The policy is
	 * given the slot, the current profile count and whether the slot is taken.
	 */
	public ProfileAccess getProfileCreateAccess(int slot) {
		if (this.switchingProfile || this.creatingProfile) {
			return ProfileAccess.BUSY;
		}
		if (this.pendingRecovery != null) {
			return ProfileAccess.RECOVERY_REQUIRED;
		}
		return this.accessPolicy()
			.create(slot, this.knownProfileCount(), this.profilesSlots.containsKey(slot));
	}

	/**
	 * Switching into an empty slot creates a profile, so that case uses the create rules. The last
	 * policy argument is true only when no profile is active, the slot is 1 and exactly one
	 * profile is known. pendingRecovery is not checked here; assignActiveProfile handles it
	 * instead.
	 */
	public ProfileAccess getProfileSwitchAccess(int slot) {
		if (!ProfileAccessPolicy.validSlot(slot)) {
			return ProfileAccess.INVALID_SLOT;
		}
		if (this.switchingProfile || this.creatingProfile) {
			return ProfileAccess.BUSY;
		}
		UUID target = this.profilesSlots.get(slot);
		if (target == null) {
			return this.getProfileCreateAccess(slot);
		}
		return this.accessPolicy()
			.select(this.activeProfileId, target,
				this.activeProfileId == null && slot == 1 && this.knownProfileCount() == 1);
	}

	/**
	 * An id found in neither the cache, the slots nor activeProfileId is judged as a new profile
	 * that would take the lowest free slot.
	 */
	private ProfileAccess getProfileSwitchAccess(Profile profile) {
		if (profile == null || profile.getProfileId() == null) {
			return ProfileAccess.NOT_FOUND;
		}
		if (this.switchingProfile || this.creatingProfile) {
			return ProfileAccess.BUSY;
		}
		UUID id = profile.getProfileId();
		boolean known = this.profiles.containsKey(id) || this.profilesSlots.containsValue(id) || id.equals(this.activeProfileId);
		if (!known) {
			return this.accessPolicy().create(this.nextAvailableSlot(), this.knownProfileCount(), false);
		}
		return this.accessPolicy().select(this.activeProfileId, id,
			this.activeProfileId == null && this.knownProfileCount() == 1 && id.equals(this.profilesSlots.get(1)));
	}

	/**
	 * The configured delete policy is checked before BUSY and recovery, and the slot must be
	 * occupied.
	 */
	public ProfileAccess getProfileDeleteAccess(int slot) {
		if (!ProfileAccessPolicy.validSlot(slot)) {
			return ProfileAccess.INVALID_SLOT;
		}
		ProfileAccess access = this.accessPolicy().delete();
		if (!access.isAllowed()) {
			return access;
		}
		if (this.switchingProfile || this.creatingProfile) {
			return ProfileAccess.BUSY;
		}
		if (this.pendingRecovery != null) {
			return ProfileAccess.RECOVERY_REQUIRED;
		}
		return this.profilesSlots.containsKey(slot) ? ProfileAccess.ALLOWED : ProfileAccess.NOT_FOUND;
	}

	private ProfileAccessPolicy accessPolicy() {
		return ProfileAccessPolicy.forConfiguration(this.configuration());
	}

	/**
	 * Counts the union of slot ids, cached ids and the active id, so each profile counts once.
	 * Slots {1→A, 2→B}, cache {A} and active A give 2.
	 */
	private int knownProfileCount() {
		HashSet<UUID> ids = new HashSet<>(this.profilesSlots.values());
		synchronized (this.profiles) {
			ids.addAll(this.profiles.keySet());
		}
		if (this.activeProfileId != null) {
			ids.add(this.activeProfileId);
		}
		return ids.size();
	}

	/**
	 * Lowest unused slot from 1: with slots {1, 2, 4} the result is 3.
	 */
	private int nextAvailableSlot() {
		int slot = 1;
		while (this.profilesSlots.containsKey(slot)) {
			slot++;
		}
		return slot;
	}

	private io.lumine.mythic.bukkit.utils.promise.Promise<Boolean> assignActiveProfile(Profile profile, boolean initializeProfile, boolean persistWrapper) {
		if (profile == null || this.switchingProfile) {
			return Promise.completed(false);
		}
		// An earlier failed rollback must succeed before anything new is moved; if it still fails,
		// the switch is refused.
		if (this.pendingRecovery != null) {
			if (!this.pendingRecovery.rollback()) {
				this.reportSwitchFailure("Previous asset transfer still requires recovery");
				return Promise.completed(false);
			}
			this.pendingRecovery = null;
		}

		Profile outgoing = this.activeProfile;
		// A real switch needs a different profile already active. The same instance, or no active
		// profile, falls through to the direct activation below.
		if (outgoing != null && outgoing != profile) {
			this.switchingProfile = true;
			if (!this.shouldKeepVariablesPerProfile()) {
				return this.beginSwitch(outgoing, profile, null, initializeProfile, persistWrapper);
			}
			// Refused because restoreVariables never filled the live registry for the outgoing
			// profile, so capturing it for that profile could overwrite its stored variables.
			if (!this.variablesLoaded) {
				this.switchingProfile = false;
				this.reportSwitchFailure("Profile variables were not loaded when the player joined; rejoin before switching");
				return Promise.completed(false);
			}
			// The incoming variables are loaded and decoded first, so an unreadable record aborts
			// the switch before anything is snapshotted or saved.
			return this.loadVariables(profile.getProfileId())
				.thenComposeSync(incomingVariables -> this.beginSwitch(outgoing, profile, incomingVariables, initializeProfile, persistWrapper))
				.exceptionallySync(ex -> {
					this.switchingProfile = false;
					this.reportSwitchFailure(ex.getMessage());
					return false;
				});
		}

		// First activation with initialization: stored variables are restored before activating.
		// restoreVariables logs its own errors and completes normally, so activation still
		// happens, with variablesLoaded left false.
		if (outgoing == null && initializeProfile && this.shouldKeepVariablesPerProfile()) {
			return this.restoreVariables(profile.getProfileId()).thenApplySync(restored -> {
				this.activateProfile(profile, true);
				if (persistWrapper) {
					this.getSqlStorage().ifPresent(storage -> storage.save(this.uniqueId, this));
				}
				return true;
			});
		}

		// Direct path: there is no outgoing profile to move assets away from.
		this.activateProfile(profile, initializeProfile);
		if (persistWrapper) {
			this.getSqlStorage().ifPresent((storage) -> storage.save(this.uniqueId, this));
		}
		return Promise.completed(true);
	}

	private Promise<Boolean> beginSwitch(Profile outgoing, Profile profile, Map<String, Variable> incomingVariables,
		boolean initializeProfile, boolean persistWrapper) {
		// Captured now for comparison after the save: a different instance or null means the
		// player left or rejoined in between.
		Player transferPlayer = this.getPlayer();
		try {
			// The snapshot is taken before any save, so the recheck after the save can detect
			// changes made while saving.
			ProfileAssetTransfer transfer = this.prepareAssetTransfer(profile, incomingVariables);
			transfer.snapshotTo(outgoing);
			if (this.manager == null) {
				throw new IllegalStateException("Profile storage is unavailable");
			}
			String outgoingVariables = transfer.outgoingVariables();
			// The outgoing variables are stored only after the wrapper save reports true, so a
			// failed wrapper save leaves them untouched.
			Promise<Boolean> saved = this.manager.getAdapter().save(this.uniqueId, this);
			if (outgoingVariables != null) {
				saved = saved.thenComposeSync(ok -> Boolean.TRUE.equals(ok)
					? this.storeVariables(outgoing.getProfileId(), outgoingVariables)
					: Promise.completed(false));
			}
			return saved.thenApplySync(ok -> {
				try {
					if (!Boolean.TRUE.equals(ok)) {
						this.reportSwitchFailure("Outgoing profile could not be saved");
						return false;
					}
					// If the active profile, the player or the snapshot changed during the save,
					// the switch is abandoned before any assets move.
					if (this.activeProfile != outgoing || this.getPlayer() != transferPlayer || !transfer.isUnchanged()) {
						this.reportSwitchFailure("Player state changed while the profile was saving; try again");
						return false;
					}
					boolean switched = this.completeProfileSwitch(outgoing, profile, transfer, initializeProfile, persistWrapper);
					// Completing the switch can change the outgoing variable string; if so, it is
					// stored again so the store holds the final value.
					if (switched && outgoingVariables != null && !outgoingVariables.equals(transfer.outgoingVariables())) {
						this.storeVariables(outgoing.getProfileId(), transfer.outgoingVariables());
					}
					return switched;
				} finally {
					// Clears the flag whether the switch completed, was rejected or threw.
					this.switchingProfile = false;
				}
			}).exceptionallySync(ex -> {
				this.switchingProfile = false;
				this.reportSwitchFailure(ex.getMessage());
				return false;
			});
		} catch (RuntimeException ex) {
			this.switchingProfile = false;
			this.reportSwitchFailure(ex.getMessage());
			return Promise.completed(false);
		}
	}

	/**
	 * Collects everything the transfer needs: the online player, the currency manager (null
	 * without a plugin), the per-profile flags, the live registry, the account variable names and
	 * the incoming variables.
	 */
	ProfileAssetTransfer prepareAssetTransfer(Profile incoming, Map<String, Variable> incomingVariables) {
		return new ProfileAssetTransfer(
			this.getPlayer(),
			this.currencyManager(),
			this.shouldKeepInventoryPerProfile(),
			this.shouldKeepBalancePerProfile(),
			this.playerVariables(),
			this.accountVariables(),
			incomingVariables,
			incoming);
	}

	/**
	 * When a stored record exists, it is decoded and replaces the live variables, except those on
	 * the account list. When none exists, the current variables are captured and stored as the
	 * profile's first record. variablesLoaded is set only when the player is online and a registry
	 * exists. Errors are logged, and the promise completes normally.
	 */
	public io.lumine.mythic.bukkit.utils.promise.Promise<Void> restoreVariables(UUID profileId) {
		if (!this.shouldKeepVariablesPerProfile() || profileId == null) {
			return Promise.completed(null);
		}
		return this.loadStoredVariables(profileId).thenApplySync(stored -> {
			Player online = this.getPlayer();
			if (online == null || !online.isOnline()) {
				return null;
			}
			VariableRegistry registry = this.playerVariables();
			if (registry == null) {
				throw new IllegalStateException("Player variables are unavailable");
			}
			if (stored.isPresent()) {
				Map<String, Variable> decoded = ProfileVariables.decode(stored.get());
				if (decoded == null) {
					throw new IllegalStateException("The stored variables of profile " + profileId + " could not be read");
				}
				ProfileVariables.replace(registry, decoded, this.accountVariables());
			} else {
				this.storeVariables(profileId,
					ProfileVariables.encode(ProfileVariables.capture(registry, this.accountVariables())));
			}
			this.variablesLoaded = true;
			return null;
		}).exceptionallySync(ex -> {
			MythicLogger.error(
				"Could not load the profile variables of {0}; they will not be saved this session: {1}",
				this.uniqueId, ex.getMessage());
			return null;
		});
	}

	/**
	 * Saves the player's current variables to the active profile.
	 */
	public Promise<Boolean> saveVariables() {
		// Reads the profile id before capturing, so the variables are saved under the profile that
		// was active when this began.
		UUID profileId = this.activeProfileId;
		String encoded;
		try {
			encoded = this.captureActiveVariables();
		} catch (RuntimeException ex) {
			MythicLogger.error("Failed to capture the variables of profile {0}: {1}",
				profileId, ex.getMessage());
			return Promise.completed(false);
		}
		// A null capture means saving is not enabled or not yet safe, and is reported as success.
		return encoded == null ? Promise.completed(true) : this.storeVariables(profileId, encoded);
	}

	/** Saves the active profile's variables, waiting up to ten seconds for the store. */
	public void saveVariablesNow() {
		// Blocks the calling thread for up to ten seconds. An interruption restores the thread's
		// interrupt flag; a timeout or store error is only logged.
		UUID profileId = this.activeProfileId;
		try {
			String encoded = this.captureActiveVariables();
			if (encoded != null) {
				this.variableStore().save(profileId, encoded).get(10, TimeUnit.SECONDS);
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			MythicLogger.error("Failed to save the variables of profile {0}: {1}",
				profileId, ex.getMessage());
		}
	}

	private String captureActiveVariables() {
		VariableRegistry registry = this.playerVariables();
		// Capturing is allowed only with per-profile variables on, variables loaded, no hand-off,
		// an active id and a registry.
		if (!this.shouldKeepVariablesPerProfile() || !this.variablesLoaded || this.handedOff
			|| this.activeProfileId == null || registry == null) {
			return null;
		}
		return ProfileVariables.encode(ProfileVariables.capture(registry, this.accountVariables()));
	}

	/** Loads the given profile's variables from storage for a profile switch. */
	private io.lumine.mythic.bukkit.utils.promise.Promise<Map<String, Variable>> loadVariables(UUID profileId) {
		// A missing record gives an empty map, so the incoming profile starts with no stored
		// variables. An unreadable record throws, and assignActiveProfile turns that into a failed
		// switch.
		return this.loadStoredVariables(profileId).thenApplySync(stored -> {
			if (stored.isEmpty()) {
				return Map.of();
			}
			Map<String, Variable> decoded = ProfileVariables.decode(stored.get());
			if (decoded == null) {
				throw new IllegalStateException(
					"The stored variables of profile " + profileId + " could not be read");
			}
			return decoded;
		});
	}

	private io.lumine.mythic.bukkit.utils.promise.Promise<Optional<String>> loadStoredVariables(UUID profileId) {
		try {
			// The catch turns a synchronous throw, such as variableStore() finding no manager,
			// into a failed promise.
			return io.lumine.mythic.bukkit.utils.promise.Promise.wrapFuture(
				this.variableStore().load(profileId));
		} catch (RuntimeException ex) {
			return Promise.exceptionally(ex);
		}
	}

	/**
	 * Converts both synchronous and asynchronous failures into a logged false, so callers chaining
	 * on it only see true or false.
	 */
	private io.lumine.mythic.bukkit.utils.promise.Promise<Boolean> storeVariables(UUID profileId, String encoded) {
		try {
			return io.lumine.mythic.bukkit.utils.promise.Promise.wrapFuture(
				this.variableStore().save(profileId, encoded))
				.thenApplySync(ignored -> true)
				.exceptionallySync(ex -> {
					MythicLogger.error("Failed to save the variables of profile {0}: {1}",
						profileId, ex.getMessage());
					return false;
				});
		} catch (RuntimeException ex) {
			MythicLogger.error("Failed to save the variables of profile {0}: {1}",
				profileId, ex.getMessage());
			return Promise.completed(false);
		}
	}

	/**
	 * Drops the active profile's variables from memory without saving them.
	 */
	private void clearProfileVariables() {
		// Does nothing unless per-profile variables are enabled and were loaded.
		VariableRegistry registry = this.playerVariables();
		if (!this.shouldKeepVariablesPerProfile() || !this.variablesLoaded || registry == null) {
			return;
		}
		ProfileVariables.replace(registry, Map.of(), this.accountVariables());
	}

	private void deleteStoredVariables(UUID profileId) {
		if (!this.shouldKeepVariablesPerProfile()) {
			return;
		}
		try {
			// Fire-and-forget: a failed delete is only logged.
			io.lumine.mythic.bukkit.utils.promise.Promise.wrapFuture(this.variableStore().delete(profileId))
				.exceptionallySync(ex -> {
					MythicLogger.error("Failed to delete the variables of profile {0}: {1}",
						profileId, ex.getMessage());
					return null;
				});
		} catch (RuntimeException ex) {
			MythicLogger.error("Failed to delete the variables of profile {0}: {1}",
				profileId, ex.getMessage());
		}
	}

	/**
	 * Runs close, transfer and activation. On any exception, the incoming profile is terminated if
	 * it had become active, the outgoing one is restored as active, and the transfer is rolled
	 * back. If that rollback fails, the transfer is kept in pendingRecovery.
	 */
	private boolean completeProfileSwitch(Profile outgoing, Profile incoming, ProfileAssetTransfer transfer,
		boolean initializeProfile, boolean persistWrapper) {
		try {
			outgoing.close();
			if (!transfer.apply()) {
				throw new IllegalStateException("Inventory or balance transfer was rejected");
			}
			this.activateProfile(incoming, initializeProfile);
		} catch (Exception ex) {
			// activateProfile sets activeProfile before initializing, so a failure during
			// initialization leaves incoming active here.
			if (this.activeProfile == incoming) {
				incoming.terminate();
			}
			this.activeProfile = outgoing;
			this.activeProfileId = outgoing.getProfileId();
			if (!transfer.rollback()) {
				this.pendingRecovery = transfer;
				this.reportSwitchFailure(
					"Asset rollback failed; further switches are blocked until recovery succeeds");
			}
			if (initializeProfile) {
				this.initializeLoadedProfile();
			}
			this.reportSwitchFailure(ex.getMessage());
			return false;
		}

		// The switch already counts as done, so a failed persist is only reported.
		if (persistWrapper) {
			try {
				this.manager.getAdapter().save(this.uniqueId, this)
					.thenAcceptSync(saved -> {
						if (!Boolean.TRUE.equals(saved)) {
							this.reportSwitchFailure("Could not persist the active profile; autosave will retry");
						}
					})
					.exceptionallySync(ex -> {
						this.reportSwitchFailure(ex.getMessage());
						return null;
					});
			} catch (RuntimeException ex) {
				this.reportSwitchFailure("Could not persist the active profile; autosave will retry: " + ex.getMessage());
			}
		}
		return true;
	}

	/**
	 * Gives an unslotted profile the lowest free slot and caches it before making it active, so it
	 * stays reachable by slot and id.
	 */
	private void activateProfile(Profile profile, boolean initializeProfile) {
		if (!this.profilesSlots.containsValue(profile.getProfileId())) {
			this.profilesSlots.put(this.nextAvailableSlot(), profile.getProfileId());
		}
		this.cacheProfile(profile);
		this.activeProfile = profile;
		this.activeProfileId = profile.getProfileId();
		if (initializeProfile) {
			this.initializeLoadedProfile();
		}
	}

	private void reportSwitchFailure(String reason) {
		MythicLogger.error("Profile switch for {0} failed: {1}", this.uniqueId, reason);
	}

	/**
	 * The three per-profile flags read false whenever there is no manager, plugin or
	 * configuration.
	 */
	protected boolean shouldKeepInventoryPerProfile() {
		Configuration configuration = this.configuration();
		return configuration != null && configuration.getSaveInventoryPerProfile();
	}

	protected boolean shouldKeepBalancePerProfile() {
		Configuration configuration = this.configuration();
		return configuration != null && configuration.getSaveBalancePerProfile();
	}

	protected boolean shouldKeepVariablesPerProfile() {
		Configuration configuration = this.configuration();
		return configuration != null && configuration.getSaveVariablesPerProfile();
	}

	protected VariableRegistry playerVariables() {
		// Returns null without player data; callers treat that as no registry.
		return this.playerData == null ? null : (VariableRegistry) (Object) this.playerData.getVariables();
	}

	protected List<String> accountVariables() {
		Configuration configuration = this.configuration();
		return configuration == null ? List.of() : configuration.getAccountVariables();
	}

	/**
	 * Throws without a manager; every caller runs it inside a try.
	 */
	protected ProfileVariableStore variableStore() {
		if (this.manager == null) {
			throw new IllegalStateException("Profile storage is unavailable");
		}
		return this.manager.getVariableStore();
	}

	private Configuration configuration() {
		MythicRPG plugin = this.manager == null ? null : this.manager.getPlugin();
		return plugin == null ? null : plugin.getConfiguration();
	}

	private CurrencyManager currencyManager() {
		MythicRPG plugin = this.manager == null ? null : this.manager.getPlugin();
		return plugin == null ? null : plugin.getCurrencyManager();
	}

	private void cacheProfile(Profile profile) {
		// Ignores null profiles and profiles without an id.
		if (profile == null || profile.getProfileId() == null) return;
		synchronized (this.profiles) {
			this.profiles.put(profile.getProfileId(), profile);
		}
	}

	private void removeCachedProfile(int profileNumber, UUID profileId) {
		// The slot is removed by number and the cache entry by id, each independently.
		this.profilesSlots.remove(profileNumber);
		synchronized (this.profiles) {
			this.profiles.remove(profileId);
		}
	}

	@Override
	public UUID getUniqueId() {
		return this.uniqueId;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Read by captureActiveVariables: while true, no variables are saved.
	 */
	public boolean isHandedOff() {
		return handedOff;
	}

	public void setHandedOff(boolean handedOff) {
		this.handedOff = handedOff;
	}

	/**
	 * Can be non-null while getActiveProfile is still empty.
	 */
	public UUID getActiveProfileId() {
		return activeProfileId;
	}
}

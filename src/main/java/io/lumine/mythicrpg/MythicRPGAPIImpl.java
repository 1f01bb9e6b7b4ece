/*
 * Answers external calls about player progression by resolving managers from the plugin and the
 * player's active profile, then either converting internal model objects into immutable API
 * records or delegating a change to the profile or a manager. Almost every method first runs its
 * own guards (missing manager, null id, unknown id, no active profile) and answers those cases
 * with a neutral value: an empty Optional, an empty collection, zero, false or an
 * ArchetypeChangeResult. Profile access always flows through wrapper and then active. Cooldowns
 * and caster-dependent modifier values need the player online, because they go through the
 * MythicBukkit caster. Offline profile and friend loading chain asynchronous promises and fall
 * back to an empty result on failure.
 */
package io.lumine.mythicrpg;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.api.MythicRPGAPI;
import io.lumine.mythicrpg.api.ProfileSession;
import io.lumine.mythicrpg.api.model.ArchetypeChangeResult;
import io.lumine.mythicrpg.api.model.ArchetypeInfo;
import io.lumine.mythicrpg.api.model.ArchetypeProgressInfo;
import io.lumine.mythicrpg.api.model.FriendInfo;
import io.lumine.mythicrpg.api.model.OfflineProfileSnapshot;
import io.lumine.mythicrpg.api.model.PartyInfo;
import io.lumine.mythicrpg.api.model.PointDataView;
import io.lumine.mythicrpg.api.model.ProfileInfo;
import io.lumine.mythicrpg.api.model.SpellInfo;
import io.lumine.mythicrpg.api.model.WaystoneInfo;
import io.lumine.mythicrpg.api.model.WaystoneStateInfo;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.ArchetypeManager;
import io.lumine.mythicrpg.economy.CurrencyManager;
import io.lumine.mythicrpg.experience.ExperienceCurve;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.points.PointManager;
import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.profiles.ProfilePointData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellManager;
import io.lumine.mythicrpg.skills.SpellSource;
import io.lumine.mythicrpg.skills.reagents.SkillResource;
import io.lumine.mythicrpg.social.SocialConfiguration;
import io.lumine.mythicrpg.social.friends.FriendEntry;
import io.lumine.mythicrpg.social.party.Party;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Default {@link MythicRPGAPI} implementation. Exposes read/write operations on profiles,
 * archetypes, points, experience, economy, social features, waystones and spells.
 */
public final class MythicRPGAPIImpl implements MythicRPGAPI {

	/**
	 * Source of every manager used below; getters are re-read on each call and any of them may be
	 * null, so each method checks the ones it uses.
	 */
	private final MythicRPG plugin;

	/**
	 * Keeps the plugin reference only; no manager is looked up until a method needs it.
	 */
	public MythicRPGAPIImpl(MythicRPG plugin) {
		this.plugin = plugin;
	}

	// ------------------------------------------------------------------
	// Internal lookups
	// ------------------------------------------------------------------

	/** Resolves the {@link ProfileWrapper} of a player, empty if unknown or profile manager unavailable. */
	private Optional<ProfileWrapper> wrapper(UUID playerId) {
		// Every profile lookup funnels through here: a null id or missing profile manager gives
		// empty, otherwise the manager's own Optional is returned as-is.
		ProfileManager pm = this.plugin.getProfileManager();
		if (playerId == null || pm == null) {
			return Optional.empty();
		}
		return pm.getProfile(playerId);
	}

	/** Resolves the currently active profile of a player. */
	private Optional<Profile> active(UUID playerId) {
		// flatMap collapses both "no wrapper" and "wrapper without an active profile" into one
		// empty result, which callers treat as "no profile".
		return wrapper(playerId).flatMap(ProfileWrapper::getActiveProfile);
	}

	/**
	 * May return null; every caller checks before use.
	 */
	private ArchetypeManager archetypes() {
		return this.plugin.getArchetypeManager();
	}

	/**
	 * Copies the target experience already stored in the data, unlike the two-argument overload
	 * used for offline snapshots, which recomputes it from the experience curve.
	 */
	private static ArchetypeProgressInfo toProgress(ProfileArchetypeData data) {
		return new ArchetypeProgressInfo(
				data.getArchetypeId(),
				data.getLevel(),
				data.getExperience(),
				data.getTargetExperience(),
				data.isUnlocked()
		);
	}

	/**
	 * Copies the description into an immutable list and reduces the talent tree to a presence
	 * flag, so API callers never hold the internal archetype.
	 */
	private static ArchetypeInfo toArchetypeInfo(Archetype a) {
		return new ArchetypeInfo(
				a.getInternalName(),
				a.getGroup(),
				a.getCategory(),
				a.getDisplayName(),
				List.copyOf(a.getDescription()),
				a.getStartingLevel(),
				a.getMaxLevel(),
				a.getDisplayOrder(),
				a.getPermission(),
				a.getTalentTree() != null
		);
	}

	/**
	 * Flat copy of the four counters so callers see a value view instead of the mutable point
	 * data.
	 */
	private static PointDataView toPointData(ProfilePointData d) {
		return new PointDataView(
				d.getAvailablePoints(),
				d.getTotalEarnedPoints(),
				d.getSpentPoints(),
				d.getEarnedFromArchetypes()
		);
	}

	private static WaystoneInfo toWaystoneInfo(Waystone w) {
		// A null or blank permission becomes an empty Optional, so "" and "   " both mean "no
		// permission required"; the icon is exposed only by its enum name, or null when missing.
		String perm = w.getPermission();
		return new WaystoneInfo(
				w.getId(),
				w.getDisplayName(),
				w.getWorldName(),
				w.getIcon() == null ? null : w.getIcon().name(),
				w.getNetworks(),
				w.isRespawnable(),
				perm == null || perm.isBlank() ? Optional.<String>empty() : Optional.of(perm)
		);
	}

	// ------------------------------------------------------------------
	// System
	// ------------------------------------------------------------------

	@Override
	public boolean isPremium() {
		// Delegates to the plugin's static flag; no instance state is involved.
		return MythicRPG.isPremium();
	}

	/**
	 * Without an id or profile manager the future completes at once with true, so callers can go
	 * ahead with the switch; otherwise the handoff's own future is returned unchanged.
	 */
	@Override
	public CompletableFuture<Boolean> prepareServerSwitch(UUID playerId) {
		ProfileManager pm = this.plugin.getProfileManager();
		if (playerId == null || pm == null) return CompletableFuture.completedFuture(true);
		return pm.getHandoff().prepare(playerId);
	}

	/**
	 * Silently does nothing when there is no id or profile manager, mirroring the early success of
	 * prepareServerSwitch.
	 */
	@Override
	public void cancelServerSwitch(UUID playerId) {
		ProfileManager pm = this.plugin.getProfileManager();
		if (playerId == null || pm == null) return;
		pm.getHandoff().cancel(playerId);
	}

	// ------------------------------------------------------------------
	// Profile
	// ------------------------------------------------------------------

	@Override
	public Optional<UUID> getActiveProfileId(Player player) {
		// A null player short-circuits to empty; otherwise the UUID overload does the work.
		return player == null ? Optional.empty() : getActiveProfileId(player.getUniqueId());
	}

	@Override
	public Optional<UUID> getActiveProfileId(UUID playerId) {
		// Uses map rather than flatMap because the wrapper returns a plain UUID; if it is null,
		// Optional.map yields empty, which openProfile relies on to reject players without an
		// active profile.
		return wrapper(playerId).map(ProfileWrapper::getActiveProfileId);
	}

	@Override
	public OptionalInt getActiveProfileSlot(UUID playerId) {
		// The wrapper already answers with an OptionalInt, so a missing wrapper is turned into
		// OptionalInt.empty rather than wrapped twice.
		return wrapper(playerId).map(ProfileWrapper::getActiveProfileSlot).orElseGet(OptionalInt::empty);
	}

	@Override
	public boolean setActiveProfileSlot(UUID playerId, int slot) {
		var w = wrapper(playerId);
		// The switch is gated by the wrapper's access check for that slot; short-circuit order
		// means get() is only reached when the wrapper is present. True means the switch call was
		// made.
		if (w.isEmpty() || !w.get().getProfileSwitchAccess(slot).isAllowed()) return false;
		w.get().setActiveProfile(slot);
		return true;
	}

	@Override
	public Optional<ProfileInfo> getProfileInfo(UUID playerId) {
		// Combines the active profile's id with the player's UUID and name from the wrapper; empty
		// when the player has a wrapper but no active profile.
		return wrapper(playerId).flatMap(w -> w.getActiveProfile()
				.map(profile -> new ProfileInfo(profile.getProfileId(), w.getUniqueId(), w.getName())));
	}

	@Override
	public Set<UUID> getKnownPlayerIds() {
		// Without a profile manager there are no known players.
		ProfileManager pm = this.plugin.getProfileManager();
		if (pm == null) return Set.of();
		// Maps each known wrapper to its player UUID; duplicates collapse and the result is
		// unmodifiable.
		return pm.getKnownProfiles().stream()
				.map(ProfileWrapper::getUniqueId)
				.collect(Collectors.toUnmodifiableSet());
	}

	@Override
	public Optional<ProfileSession> openProfile(UUID playerId) {
		// A session is only created when an active profile id resolves now; it is built from this
		// API and the player id.
		if (getActiveProfileId(playerId).isEmpty()) return Optional.empty();
		return Optional.of(new ProfileSessionImpl(this, playerId));
	}

	// ------------------------------------------------------------------
	// Archetypes
	// ------------------------------------------------------------------

	@Override
	public Optional<String> getActiveArchetypeId(UUID playerId, String groupId) {
		// Internal name of the archetype currently selected in the group, empty when there is no
		// profile or no selection.
		return active(playerId)
				.flatMap(p -> p.getCurrentArchetype(groupId))
				.map(Archetype::getInternalName);
	}

	@Override
	public int getArchetypeLevel(UUID playerId, String groupId) {
		// Level of the group's current archetype; both "no profile" and "no archetype selected"
		// answer 0, the same value a real level 0 would give.
		return active(playerId)
				.map(p -> p.getCurrentArchetype(groupId)
						.map(a -> p.getArchetypeLevel(groupId, a.getInternalName()))
						.orElse(0))
				.orElse(0);
	}

	@Override
	public int getArchetypeLevel(UUID playerId, String groupId, String archetypeId) {
		// Reads the level for an explicit archetype id without checking that it is the group's
		// current selection; no profile answers 0.
		return active(playerId)
				.map(p -> p.getArchetypeLevel(groupId, archetypeId))
				.orElse(0);
	}

	@Override
	public boolean hasUnlockedArchetype(UUID playerId, String groupId, String archetypeId) {
		// The group must be resolved to an object because hasUnlockedClass takes the group, not
		// its id; a missing manager or unknown group answers false before the profile is touched.
		ArchetypeManager am = archetypes();
		if (am == null) {
			return false;
		}
		Optional<ArchetypeGroup> group = am.getArchetypeGroup(groupId);
		if (group.isEmpty()) {
			return false;
		}
		return active(playerId)
				.map(p -> p.hasUnlockedClass(group.get(), archetypeId))
				.orElse(false);
	}

	@Override
	public Set<String> getUnlockedArchetypeIds(UUID playerId, String groupId) {
		// Gathers ids of unlocked archetypes in one group of the active profile.
		ArchetypeManager am = archetypes();
		if (am == null) {
			return Set.of();
		}
		Optional<ArchetypeGroup> group = am.getArchetypeGroup(groupId);
		Optional<Profile> profile = active(playerId);
		// Unknown group and missing profile both answer an empty set, indistinguishable from
		// "nothing unlocked".
		if (group.isEmpty() || profile.isEmpty()) {
			return Set.of();
		}
		Set<String> ids = new HashSet<>();
		// Walks every archetype entry the profile holds for the group and keeps only those flagged
		// unlocked; locked entries are present in the map but filtered out.
		profile.get().getArchetypes(group.get()).forEach((id, data) -> {
			if (data.isUnlocked()) {
				ids.add(id);
			}
		});
		// Returned as an immutable copy so callers cannot alter the working set.
		return Set.copyOf(ids);
	}

	@Override
	public Optional<ArchetypeProgressInfo> getArchetypeProgress(UUID playerId, String groupId, String archetypeId) {
		// Progress for a specific archetype id, whether or not it is the current selection.
		return active(playerId)
				.flatMap(p -> p.getArchetypeData(groupId, archetypeId))
				.map(MythicRPGAPIImpl::toProgress);
	}

	@Override
	public Optional<ArchetypeProgressInfo> getActiveArchetypeProgress(UUID playerId, String groupId) {
		// Resolves the current archetype first, then looks up its stored data by internal name;
		// empty if either step misses.
		return active(playerId)
				.flatMap(p -> p.getCurrentArchetype(groupId)
						.flatMap(a -> p.getArchetypeData(groupId, a.getInternalName())))
				.map(MythicRPGAPIImpl::toProgress);
	}

	@Override
	public ArchetypeChangeResult setArchetype(UUID playerId, String groupId, String archetypeId) {
		ArchetypeManager am = archetypes();
		// A missing archetype manager is reported as NO_PROFILE, the same as a player without an
		// active profile.
		if (am == null) {
			return ArchetypeChangeResult.NO_PROFILE;
		}
		Optional<Profile> maybeProfile = active(playerId);
		if (maybeProfile.isEmpty()) {
			return ArchetypeChangeResult.NO_PROFILE;
		}
		Optional<ArchetypeGroup> maybeGroup = am.getArchetypeGroup(groupId);
		if (maybeGroup.isEmpty()) {
			return ArchetypeChangeResult.UNKNOWN_GROUP;
		}
		// Locking is checked by the group's property node, before the archetype itself is
		// resolved.
		if (am.isGroupLocked(maybeGroup.get().getPropertyNode())) {
			return ArchetypeChangeResult.PREMIUM_REQUIRED;
		}
		Optional<Archetype> maybeArchetype = am.getArchetype(archetypeId);
		if (maybeArchetype.isEmpty()) {
			return ArchetypeChangeResult.UNKNOWN_ARCHETYPE;
		}
		Profile profile = maybeProfile.get();
		ArchetypeGroup group = maybeGroup.get();
		Archetype archetype = maybeArchetype.get();
		// An existing archetype from another group is reported as UNKNOWN_ARCHETYPE; the
		// comparison ignores case, so a node "Class" matches an archetype group "class".
		if (!group.getPropertyNode().equalsIgnoreCase(archetype.getGroup())) {
			return ArchetypeChangeResult.UNKNOWN_ARCHETYPE;
		}
		// Eligibility is decided by the profile, after all lookups succeed.
		if (!profile.isEligibleForArchetype(group, archetype)) {
			return ArchetypeChangeResult.NOT_ELIGIBLE;
		}
		// The profile's boolean is the only thing separating SUCCESS from FAILED.
		return profile.setArchetype(group, archetype) ? ArchetypeChangeResult.SUCCESS : ArchetypeChangeResult.FAILED;
	}

	@Override
	public ArchetypeChangeResult setArchetype(Player player, String groupId, String archetypeId) {
		// A null player cannot have a profile, so it answers NO_PROFILE without calling the UUID
		// overload.
		return player == null ? ArchetypeChangeResult.NO_PROFILE : setArchetype(player.getUniqueId(), groupId, archetypeId);
	}

	@Override
	public Optional<ArchetypeInfo> getArchetypeInfo(String archetypeId) {
		// Static archetype definition, independent of any player.
		ArchetypeManager am = archetypes();
		if (am == null) {
			return Optional.empty();
		}
		return am.getArchetype(archetypeId).map(MythicRPGAPIImpl::toArchetypeInfo);
	}

	@Override
	public Set<String> getArchetypeIds(String groupId) {
		// A null group id answers empty before the map lookup.
		ArchetypeManager am = archetypes();
		if (am == null || groupId == null) {
			return Set.of();
		}
		// Looks up the group map by the exact id given, unlike the case-insensitive group
		// comparison in setArchetype.
		Map<String, Archetype> byGroup = am.getArchetypesByGroup().get(groupId);
		return byGroup == null ? Set.of() : Set.copyOf(byGroup.keySet());
	}

	@Override
	public Set<String> getArchetypeGroupIds() {
		ArchetypeManager am = archetypes();
		// Group ids come from the keys of the manager's group map, copied so later reloads do not
		// change the returned set.
		return am == null ? Set.of() : Set.copyOf(am.getArchetypeGroups().keySet());
	}

	@Override
	public Optional<String> getArchetypeGroupDisplayName(String groupId) {
		// Display name of the group definition; unknown group or missing manager gives empty.
		ArchetypeManager am = archetypes();
		if (am == null) {
			return Optional.empty();
		}
		return am.getArchetypeGroup(groupId).map(ArchetypeGroup::getDisplayName);
	}

	@Override
	public boolean removeArchetype(UUID playerId, String groupId) {
		// Removal needs a manager, an active profile, a known group and a current archetype in it;
		// any miss answers false, so false also means "nothing to remove".
		ArchetypeManager am = archetypes();
		Optional<Profile> profile = active(playerId);
		if (am == null || profile.isEmpty()) {
			return false;
		}
		Optional<ArchetypeGroup> group = am.getArchetypeGroup(groupId);
		if (group.isEmpty() || profile.get().getCurrentArchetype(group.get()).isEmpty()) {
			return false;
		}
		// True after the removal call; the profile decides what removal clears.
		profile.get().removeArchetype(group.get());
		return true;
	}

	@Override
	public boolean setArchetypeLevel(UUID playerId, String groupId, int level) {
		// Same guards as removeArchetype: a level can only be set when the group has a current
		// archetype.
		ArchetypeManager am = archetypes();
		Optional<Profile> profile = active(playerId);
		if (am == null || profile.isEmpty()) {
			return false;
		}
		Optional<ArchetypeGroup> group = am.getArchetypeGroup(groupId);
		if (group.isEmpty() || profile.get().getCurrentArchetype(group.get()).isEmpty()) {
			return false;
		}
		// The level is passed to the profile unchanged.
		profile.get().setLevel(group.get(), level);
		return true;
	}

	@Override
	public Set<String> getArchetypeSpellUnlocks(String archetypeId, int level) {
		// Names of the spells the archetype unlocks at the given level, as an unmodifiable set;
		// unknown archetype or missing manager gives an empty set.
		ArchetypeManager am = archetypes();
		if (am == null) {
			return Set.of();
		}
		return am.getArchetype(archetypeId)
				.map(a -> a.getSpellUnlocks(level).stream()
						.map(u -> u.spellName())
						.collect(Collectors.toUnmodifiableSet()))
				.orElseGet(Set::of);
	}

	// ------------------------------------------------------------------
	// Points
	// ------------------------------------------------------------------

	@Override
	public int getAvailablePoints(UUID playerId, String pointTypeKey) {
		// The point getters below all answer 0 when there is no active profile, so 0 can mean
		// either "no profile" or a real zero.
		return active(playerId).map(p -> p.getAvailablePoints(pointTypeKey)).orElse(0);
	}

	@Override
	public int getTotalEarnedPoints(UUID playerId, String pointTypeKey) {
		return active(playerId).map(p -> p.getTotalEarnedPoints(pointTypeKey)).orElse(0);
	}

	@Override
	public int getSpentPoints(UUID playerId, String pointTypeKey) {
		return active(playerId).map(p -> p.getSpentPoints(pointTypeKey)).orElse(0);
	}

	@Override
	public int getArchetypePoints(UUID playerId, String pointTypeKey, String archetypeId) {
		// Points of a type earned through one archetype, read from the active profile.
		return active(playerId)
				.map(p -> p.getArchetypePoints(pointTypeKey, archetypeId))
				.orElse(0);
	}

	@Override
	public Optional<PointDataView> getPointData(UUID playerId, String pointTypeKey) {
		// Empty when there is no profile or the profile holds no data for that point type.
		return active(playerId)
				.flatMap(p -> p.getPointData(pointTypeKey))
				.map(MythicRPGAPIImpl::toPointData);
	}

	@Override
	public boolean addPoints(UUID playerId, String pointTypeKey, int amount) {
		// Each of the three mutators passes a Profile method reference matching PointMutation, so
		// validation lives only in mutatePoints.
		return mutatePoints(playerId, pointTypeKey, amount, Profile::addPoints);
	}

	@Override
	public boolean setPoints(UUID playerId, String pointTypeKey, int amount) {
		return mutatePoints(playerId, pointTypeKey, amount, Profile::setPoints);
	}

	@Override
	public boolean removePoints(UUID playerId, String pointTypeKey, int amount) {
		return mutatePoints(playerId, pointTypeKey, amount, Profile::removePoints);
	}

	private boolean mutatePoints(UUID playerId, String pointTypeKey, int amount,
			PointMutation mutation) {
		// Negative amounts are rejected for add, set and remove alike, while zero passes; for
		// example addPoints(id, key, -5) answers false and removal is expressed as a positive
		// amount to removePoints.
		if (amount < 0) {
			return false;
		}
		// Point types come from the attribute point manager; without it nothing can be changed.
		PointManager pointManager = this.plugin.getAttributePointManager();
		if (pointManager == null) {
			return false;
		}
		Optional<PointType> type = pointManager.getPointType(pointTypeKey);
		Optional<Profile> profile = active(playerId);
		// Both the point type and the active profile must resolve; an unknown key answers false
		// without touching the profile.
		if (type.isEmpty() || profile.isEmpty()) {
			return false;
		}
		// True means the mutation was applied through the profile; any capping or balance rules
		// belong to the Profile method chosen.
		mutation.apply(profile.get(), type.get(), amount);
		return true;
	}

	@Override
	public Set<String> getPointTypeKeys() {
		PointManager pointManager = this.plugin.getAttributePointManager();
		// Key names come from the point manager and are copied into an immutable set.
		return pointManager == null ? Set.of() : Set.copyOf(pointManager.getPointTypeNames());
	}

	@Override
	public Optional<String> getPointDisplayName(String pointTypeKey) {
		// Empty when the manager is missing or the key does not resolve to a point type.
		PointManager pointManager = this.plugin.getAttributePointManager();
		if (pointManager == null) {
			return Optional.empty();
		}
		return pointManager.getPointType(pointTypeKey).map(PointType::getDisplayName);
	}

	/** Internal mutation shared by the point mutation methods. */
	@FunctionalInterface
	private interface PointMutation {

		/**
		 * Shape of Profile::addPoints, setPoints and removePoints used as unbound references, with
		 * the profile as the receiver.
		 */
		void apply(Profile profile, PointType pointType, int amount);

	}

	// ------------------------------------------------------------------
	// Experience
	// ------------------------------------------------------------------

	@Override
	public boolean grantArchetypeExperience(UUID playerId, String groupId, double amount) {
		// Experience grants need a strictly positive amount, so zero is rejected here while zero
		// points are accepted in mutatePoints.
		ArchetypeManager am = archetypes();
		if (am == null || amount <= 0) {
			return false;
		}
		Optional<ArchetypeGroup> group = am.getArchetypeGroup(groupId);
		Optional<Profile> profile = active(playerId);
		if (group.isEmpty() || profile.isEmpty()) {
			return false;
		}
		// The group overload of gainExperience applies the amount to the profile for that
		// archetype group.
		profile.get().gainExperience(group.get(), amount);
		return true;
	}

	@Override
	public boolean grantExperienceFromSource(UUID playerId, String sourceGroupId, double amount) {
		// Same positive-amount rule as grantArchetypeExperience, but the amount is routed through
		// an experience source group from the experience manager.
		ExperienceManager experienceManager = this.plugin.getExperienceManager();
		if (experienceManager == null || amount <= 0) {
			return false;
		}
		Optional<ExperienceSourceGroup> source = experienceManager.getSourceGroup(sourceGroupId);
		Optional<Profile> profile = active(playerId);
		if (source.isEmpty() || profile.isEmpty()) {
			return false;
		}
		// The source-group overload of gainExperience lets the profile decide which archetypes
		// receive it.
		profile.get().gainExperience(source.get(), amount);
		return true;
	}

	@Override
	public double getLastExperienceGain(UUID playerId, String sourceKey) {
		// 0.0 both when there is no profile and when the profile reports no gain for the key.
		return active(playerId).map(p -> p.getLastExperienceGain(sourceKey)).orElse(0.0);
	}

	@Override
	public OptionalDouble getExperienceForLevel(String archetypeId, int level) {
		// Experience required for a level, taken from the archetype's curve, needing no player.
		ArchetypeManager am = archetypes();
		if (am == null) {
			return OptionalDouble.empty();
		}
		// An archetype without a curve gives empty; orElseGet flattens the nested optional into a
		// single OptionalDouble.
		return am.getArchetype(archetypeId)
				.flatMap(Archetype::getExperienceCurve)
				.map(curve -> OptionalDouble.of(curve.getExperienceForLevel(level)))
				.orElseGet(OptionalDouble::empty);
	}

	@Override
	public OptionalInt getArchetypeMaxLevel(String archetypeId) {
		// Maximum level of the archetype definition, empty only when the manager or archetype is
		// missing.
		ArchetypeManager am = archetypes();
		if (am == null) {
			return OptionalInt.empty();
		}
		return am.getArchetype(archetypeId)
				.map(a -> OptionalInt.of(a.getMaxLevel()))
				.orElseGet(OptionalInt::empty);
	}

	@Override
	public Set<String> getExperienceSourceGroupIds() {
		ExperienceManager experienceManager = this.plugin.getExperienceManager();
		// Source group ids from the experience manager, copied into an immutable set.
		return experienceManager == null ? Set.of() : Set.copyOf(experienceManager.getSources());
	}

	@Override
	public boolean setArchetypeExperience(UUID playerId, String groupId, double amount) {
		// Sets raw experience on the group's current archetype; unlike the grant methods the
		// amount is not checked for sign or zero here.
		Optional<Profile> profile = active(playerId);
		if (profile.isEmpty()) {
			return false;
		}
		Profile p = profile.get();
		Optional<Archetype> archetype = p.getCurrentArchetype(groupId);
		if (archetype.isEmpty()) {
			return false;
		}
		Optional<ProfileArchetypeData> data = p.getArchetypeData(groupId, archetype.get().getInternalName());
		if (data.isEmpty()) {
			return false;
		}
		// Experience is written first and the target recalculated afterwards from the archetype,
		// so the stored target matches the archetype after the change.
		data.get().setExperience(amount);
		data.get().calculateTargetExperience(archetype.get());
		return true;
	}

	// ------------------------------------------------------------------
	// Economy
	// ------------------------------------------------------------------

	@Override
	public boolean isEconomyAvailable() {
		// False when the currency manager is missing or reports itself unavailable.
		CurrencyManager cm = this.plugin.getCurrencyManager();
		return cm != null && cm.isAvailable();
	}

	@Override
	public double getBalance(UUID playerId) {
		// Works from an OfflinePlayer, so the lookup does not need the player online; 0 is
		// returned both when economy is missing and for a real empty balance.
		CurrencyManager cm = this.plugin.getCurrencyManager();
		if (cm == null || playerId == null) {
			return 0;
		}
		return cm.getBalance(Bukkit.getOfflinePlayer(playerId));
	}

	@Override
	public boolean hasBalance(UUID playerId, double amount) {
		CurrencyManager cm = this.plugin.getCurrencyManager();
		// Short-circuit order keeps the currency manager from being called with a null id.
		return cm != null && playerId != null && cm.has(Bukkit.getOfflinePlayer(playerId), amount);
	}

	@Override
	public boolean withdraw(UUID playerId, double amount) {
		// The amount is passed to the currency manager unchanged; its boolean is the answer.
		CurrencyManager cm = this.plugin.getCurrencyManager();
		return cm != null && playerId != null
				&& cm.withdraw(Bukkit.getOfflinePlayer(playerId), amount);
	}

	@Override
	public boolean deposit(UUID playerId, double amount) {
		// Same guards as withdraw; the deposit result comes from the currency manager.
		CurrencyManager cm = this.plugin.getCurrencyManager();
		return cm != null && playerId != null
				&& cm.deposit(Bukkit.getOfflinePlayer(playerId), amount);
	}

	// ------------------------------------------------------------------
	// Social
	// ------------------------------------------------------------------

	@Override
	public boolean isSocialEnabled() {
		// Gate used by every social method: with social features off, they all answer empty, zero
		// or false.
		SocialConfiguration social = this.plugin.getSocialConfiguration();
		return social != null && social.isEnabled();
	}

	@Override
	public Optional<UUID> getPartyId(UUID playerId) {
		// The party provider is re-fetched for the check and the lookup; a player without a party
		// gives empty.
		if (!isSocialEnabled() || playerId == null || this.plugin.getPartyProvider() == null) {
			return Optional.empty();
		}
		return this.plugin.getPartyProvider().getParty(playerId).map(Party::getPartyId);
	}

	@Override
	public Set<UUID> getPartyMembers(UUID playerId) {
		// Members are copied into an immutable set; no party gives an empty set.
		if (!isSocialEnabled() || playerId == null || this.plugin.getPartyProvider() == null) {
			return Set.of();
		}
		return this.plugin.getPartyProvider().getParty(playerId)
				.map(party -> Set.copyOf(party.getMemberIds()))
				.orElseGet(Set::of);
	}

	@Override
	public Optional<UUID> getPartyLeader(UUID playerId) {
		// Leader of the player's party, empty when social is off or the player has no party.
		if (!isSocialEnabled() || playerId == null || this.plugin.getPartyProvider() == null) {
			return Optional.empty();
		}
		return this.plugin.getPartyProvider().getParty(playerId).map(Party::getLeaderId);
	}

	@Override
	public boolean isInParty(UUID playerId) {
		// Delegates to the provider only after the social gate and null checks pass.
		return isSocialEnabled() && playerId != null && this.plugin.getPartyProvider() != null
				&& this.plugin.getPartyProvider().isInParty(playerId);
	}

	@Override
	public boolean areInSameParty(UUID a, UUID b) {
		// Any null id, disabled social features or missing provider answer false.
		if (!isSocialEnabled() || a == null || b == null || this.plugin.getPartyProvider() == null) {
			return false;
		}

		// Looks up a's party and asks it about b, so b's own party record is not consulted.
		return this.plugin.getPartyProvider().getParty(a)
				.map(party -> party.isMember(b))
				.orElse(false);
	}

	@Override
	public Optional<PartyInfo> getPartyInfo(UUID playerId) {
		// Same guards as the other party getters.
		if (!isSocialEnabled() || playerId == null || this.plugin.getPartyProvider() == null) {
			return Optional.empty();
		}
		// Builds the record from the party's id, leader, member ids and creation time; member ids
		// go in as the party returns them, unlike the copy made in getPartyMembers.
		return this.plugin.getPartyProvider().getParty(playerId)
				.map(party -> new PartyInfo(
						party.getPartyId(),
						party.getLeaderId(),
						party.getMemberIds(),
						party.getCreatedAt()
				));
	}

	@Override
	public List<UUID> getOnlinePartyMemberIds(UUID playerId) {
		// Empty list when social is off, the id is null or no provider exists.
		if (!isSocialEnabled() || playerId == null || this.plugin.getPartyProvider() == null) {
			return List.of();
		}
		// Converts the provider's online members to UUIDs, keeping the provider's order in an
		// unmodifiable list.
		return this.plugin.getPartyProvider().getOnlineMembers(playerId).stream()
				.map(org.bukkit.OfflinePlayer::getUniqueId)
				.collect(Collectors.toUnmodifiableList());
	}

	@Override
	public boolean areFriends(UUID a, UUID b) {
		// Each guard short-circuits before the friend manager is asked.
		return isSocialEnabled() && a != null && b != null
				&& this.plugin.getFriendManager() != null
				&& this.plugin.getFriendManager().areFriends(a, b);
	}

	@Override
	public Set<UUID> getFriends(UUID playerId) {
		// Reduces friend entries to their ids; duplicates collapse in the set.
		if (!isSocialEnabled() || playerId == null || this.plugin.getFriendManager() == null) {
			return Set.of();
		}
		return this.plugin.getFriendManager().getFriends(playerId).stream()
				.map(FriendEntry::friendId)
				.collect(Collectors.toUnmodifiableSet());
	}

	@Override
	public int getFriendCount(UUID playerId) {
		// Count straight from the friend manager after the shared social guards.
		if (!isSocialEnabled() || playerId == null || this.plugin.getFriendManager() == null) {
			return 0;
		}
		return this.plugin.getFriendManager().getFriendCount(playerId);
	}

	@Override
	public long getOnlineFriendCount(UUID playerId) {
		// Returned as a long, matching the friend manager's online count.
		if (!isSocialEnabled() || playerId == null || this.plugin.getFriendManager() == null) {
			return 0L;
		}
		return this.plugin.getFriendManager().getOnlineFriendCount(playerId);
	}

	@Override
	public List<FriendInfo> getFriendList(UUID playerId) {
		// Same entries as getFriends, but keeping name and since in FriendInfo records and the
		// manager's order.
		if (!isSocialEnabled() || playerId == null || this.plugin.getFriendManager() == null) {
			return List.of();
		}
		return this.plugin.getFriendManager().getFriends(playerId).stream()
				.map(entry -> new FriendInfo(entry.friendId(), entry.name(), entry.since()))
				.collect(Collectors.toUnmodifiableList());
	}

	// ------------------------------------------------------------------
	// Waypoints
	// ------------------------------------------------------------------

	@Override
	public Set<String> getWaystoneIds() {
		// Ids of every registered waystone, or an empty set when the waypoint manager is missing.
		WaypointManager wm = this.plugin.getWaypointManager();
		if (wm == null) {
			return Set.of();
		}
		return wm.getWaystones().stream()
				.map(Waystone::getId)
				.collect(Collectors.toUnmodifiableSet());
	}

	@Override
	public Optional<WaystoneInfo> getWaystoneInfo(String waystoneId) {
		// Static waystone description, independent of any player.
		WaypointManager wm = this.plugin.getWaypointManager();
		if (wm == null) {
			return Optional.empty();
		}
		return wm.getById(waystoneId).map(MythicRPGAPIImpl::toWaystoneInfo);
	}

	@Override
	public Set<String> getDiscoveredWaystoneIds(UUID playerId) {
		// Discovery is resolved through the waypoint manager for the active profile, then reduced
		// to ids.
		WaypointManager wm = this.plugin.getWaypointManager();
		Optional<Profile> profile = active(playerId);
		if (wm == null || profile.isEmpty()) {
			return Set.of();
		}
		return wm.getDiscoveredFor(profile.get()).stream()
				.map(Waystone::getId)
				.collect(Collectors.toUnmodifiableSet());
	}

	@Override
	public boolean hasDiscoveredWaystone(UUID playerId, String waystoneId) {
		// Discovery needs a known waystone and an active profile; any miss answers false.
		WaypointManager wm = this.plugin.getWaypointManager();
		if (wm == null) {
			return false;
		}
		Optional<Waystone> ws = wm.getById(waystoneId);
		if (ws.isEmpty()) {
			return false;
		}
		return active(playerId).map(p -> {
			// Looks up by the waystone's own id rather than the caller's string; an entry can
			// exist without being discovered, so both presence and the flag are checked.
			var entry = p.getDiscoveredWaystones().get(ws.get().getId());
			return entry != null && entry.isDiscovered();
		}).orElse(false);
	}

	@Override
	public Optional<WaystoneStateInfo> getWaystoneState(UUID playerId, String waystoneId) {
		// Unlike hasDiscoveredWaystone this distinguishes states: no entry gives empty, a tracked
		// but undiscovered entry gives a record with discovered false.
		WaypointManager wm = this.plugin.getWaypointManager();
		if (wm == null) {
			return Optional.empty();
		}
		Optional<Waystone> ws = wm.getById(waystoneId);
		if (ws.isEmpty()) {
			return Optional.empty();
		}
		// Optional.map turns a missing map entry into empty, so the record is built only from an
		// existing entry.
		return active(playerId)
				.map(p -> p.getDiscoveredWaystones().get(ws.get().getId()))
				.map(entry -> new WaystoneStateInfo(
						entry.getWaystoneId(),
						entry.getState().name(),
						entry.isDiscovered(),
						entry.getDiscoveredAt()
				));
	}

	@Override
	public Optional<String> getRespawnWaystoneId(UUID playerId) {
		// Respawn waystone of the active profile; a null id also becomes empty through
		// Optional.map.
		return active(playerId).map(Profile::getRespawnWaystoneId);
	}

	@Override
	public boolean discoverWaystone(UUID playerId, String waystoneId) {
		// Discovery needs the waypoint manager, a known waystone, a wrapper, an online Player and
		// an active profile.
		WaypointManager wm = this.plugin.getWaypointManager();
		if (wm == null) {
			return false;
		}
		Optional<Waystone> ws = wm.getById(waystoneId);
		Optional<ProfileWrapper> w = wrapper(playerId);
		if (ws.isEmpty() || w.isEmpty()) {
			return false;
		}
		Player player = w.get().getPlayer();
		Optional<Profile> profile = w.get().getActiveProfile();
		// A wrapper can exist without an online Player object; then discovery answers false.
		if (player == null || profile.isEmpty()) {
			return false;
		}
		// The waypoint manager decides the outcome for the player, profile and waystone.
		return wm.discover(player, profile.get(), ws.get());
	}

	@Override
	public boolean teleportToWaystone(UUID playerId, String toId, String fromId) {
		// Only the destination must exist; the origin is optional.
		WaypointManager wm = this.plugin.getWaypointManager();
		if (wm == null) {
			return false;
		}
		Optional<Waystone> to = wm.getById(toId);
		Optional<ProfileWrapper> w = wrapper(playerId);
		if (to.isEmpty() || w.isEmpty()) {
			return false;
		}
		Player player = w.get().getPlayer();
		Optional<Profile> profile = w.get().getActiveProfile();
		// Teleporting needs the online player as well as the active profile.
		if (player == null || profile.isEmpty()) {
			return false;
		}
		// A null or unknown origin id both become a null origin, so teleport is then called
		// without a source waystone.
		Waystone from = fromId == null ? null : wm.getById(fromId).orElse(null);
		return wm.teleport(player, profile.get(), from, to.get());
	}

	/** Resolves the skill of a spell id, empty if unknown or the spell manager is unavailable. */
	private Optional<Spell> spell(String spellId) {
		// Every spell lookup below passes through here; a null id or missing spell manager gives
		// empty.
		SpellManager sm = this.plugin.getSkillManager();
		if (sm == null || spellId == null) {
			return Optional.empty();
		}
		return sm.getSkill(spellId);
	}

	/** Resolves the MythicMobs caster of a player, null if the player is offline. */
	private SkillCaster casterFor(UUID playerId) {
		// Null when there is no id or the player is offline, since Bukkit.getPlayer only finds
		// online players.
		if (playerId == null) {
			return null;
		}
		Player player = Bukkit.getPlayer(playerId);
		if (player == null) {
			return null;
		}
		// Adapts the Bukkit player to a MythicMobs entity so MythicMobs cooldowns and placeholders
		// see the same caster.
		return MythicBukkit.inst().getSkillManager().getCaster(BukkitAdapter.adapt(player));
	}

	// ------------------------------------------------------------------
	// Spells
	// ------------------------------------------------------------------

	@Override
	public Set<String> getSpellIds() {
		// Spell ids are the keys of the skill list, copied into an immutable set.
		SpellManager sm = this.plugin.getSkillManager();
		return sm == null ? Set.of() : Set.copyOf(sm.getSkillList().keySet());
	}

	@Override
	public Optional<SpellInfo> getSpellInfo(String spellId) {
		// Unknown spells give empty; the record holds only name, display name, max level and
		// bindability.
		return spell(spellId).map(s -> new SpellInfo(
				s.getInternalName(),
				s.getDisplayName(),
				s.getMaxLevel(),
				s.isBindable()
		));
	}

	@Override
	public java.util.List<String> getSpellDescription(String spellId, int level) {
		// Description at the given level, copied immutably; unknown spells give an empty list.
		return spell(spellId).map(s -> java.util.List.copyOf(s.getDescription(level)))
				.orElseGet(java.util.List::of);
	}

	@Override
	public Optional<org.bukkit.inventory.ItemStack> getSpellIcon(String spellId) {
		// Builds a fresh ItemStack from the icon on each call.
		return spell(spellId).map(Spell::getIcon).map(icon -> icon.build());
	}

	@Override
	public OptionalDouble getSpellModifierValue(String spellId, String modifier, int level) {
		// An unknown spell or modifier gives empty; otherwise the modifier is evaluated for the
		// level without any caster context.
		return spell(spellId)
				.map(s -> s.getModifier(modifier))
				.filter(java.util.Objects::nonNull)
				.map(m -> OptionalDouble.of(m.getValue(level)))
				.orElseGet(OptionalDouble::empty);
	}

	@Override
	public OptionalDouble getSpellModifierValue(String spellId, String modifier, int level, UUID casterId) {
		// Without an online caster the answer is empty even for a known spell and modifier.
		SkillCaster caster = casterFor(casterId);
		if (caster == null) {
			return OptionalDouble.empty();
		}
		// The placeholder context carries only the caster, so placeholders in the modifier resolve
		// against that player.
		PlaceholderContext context = PlaceholderContext.builder()
				.caster(caster)
				.build();
		// Same lookup chain as the caster-free overload, differing only in the context passed to
		// getValue.
		return spell(spellId)
				.map(s -> s.getModifier(modifier))
				.filter(java.util.Objects::nonNull)
				.map(m -> OptionalDouble.of(m.getValue(level, context)))
				.orElseGet(OptionalDouble::empty);
	}

	@Override
	public Set<String> getLearnedSpellIds(UUID playerId) {
		// Ids of learned spells are the keys of the profile's learned-skill map.
		return active(playerId)
				.map(p -> Set.copyOf(p.getLearnedSkills().keySet()))
				.orElseGet(Set::of);
	}

	@Override
	public boolean hasLearnedSpell(UUID playerId, String spellId) {
		// Membership test against the same learned-skill map.
		return active(playerId).map(p -> p.getLearnedSkills().containsKey(spellId)).orElse(false);
	}

	@Override
	public OptionalInt getLearnedSpellLevel(UUID playerId, String spellId) {
		// A spell absent from the map yields empty through Optional.map before the level is read.
		return active(playerId)
				.map(p -> p.getLearnedSkills().get(spellId))
				.map(data -> OptionalInt.of(data.getLevel()))
				.orElseGet(OptionalInt::empty);
	}

	@Override
	public Set<String> getActiveSpellIds(UUID playerId) {
		// Reads the loaded active skills, not the learned ones, so a learned but unloaded spell is
		// absent here.
		return active(playerId)
				.map(p -> Set.copyOf(p.getLoadedActiveSkills().keySet()))
				.orElseGet(Set::of);
	}

	@Override
	public boolean refreshSpells(UUID playerId) {
		// False only when there is no active profile; the reload runs on the profile.
		Optional<Profile> profile = active(playerId);
		if (profile.isEmpty()) {
			return false;
		}
		profile.get().reloadSpells();
		return true;
	}

	@Override
	public boolean learnSpell(UUID playerId, String spellId) {
		// Learning without a level uses level 1.
		return learnSpell(playerId, spellId, 1);
	}

	@Override
	public boolean learnSpell(UUID playerId, String spellId, int level) {
		// Both the profile and the spell must resolve before anything is learned.
		Optional<Profile> profile = active(playerId);
		Optional<Spell> maybeSpell = spell(spellId);
		if (profile.isEmpty() || maybeSpell.isEmpty()) {
			return false;
		}
		// Recorded with source ADMIN and tag "api"; the profile's boolean is the result.
		return profile.get().learnSpell(maybeSpell.get(), level, SpellSource.ADMIN, "api");
	}

	@Override
	public boolean isSpellCastable(UUID playerId, String spellId) {
		// Castable means the profile returns a castable spell for the id; no profile answers
		// false.
		return active(playerId)
				.map(p -> p.getCastableSpell(spellId).isPresent())
				.orElse(false);
	}

	@Override
	public Map<Integer, String> getBoundSpells(UUID playerId) {
		// Without a profile the answer is an empty map.
		Optional<Profile> profile = active(playerId);
		if (profile.isEmpty()) {
			return Map.of();
		}
		Map<Integer, String> bound = new HashMap<>();
		// Empty slots are dropped because Map.copyOf rejects null values; for example
		// {1:"fireball", 2:null} becomes {1:"fireball"}.
		profile.get().getActionBarSkills().forEach((slot, id) -> {
			if (id != null) {
				bound.put(slot, id);
			}
		});
		return Map.copyOf(bound);
	}

	@Override
	public Optional<String> getBoundSpell(UUID playerId, int slot) {
		// A null spell name for the slot becomes empty through Optional.map.
		return active(playerId).map(p -> p.getBoundSpellName(slot));
	}

	@Override
	public boolean bindSpell(UUID playerId, String spellId, int slot) {
		// Binding needs both the active profile and a known spell.
		Optional<Profile> profile = active(playerId);
		Optional<Spell> maybeSpell = spell(spellId);
		if (profile.isEmpty() || maybeSpell.isEmpty()) {
			return false;
		}
		// The profile's bindSkill decides whether the slot accepts the spell.
		return profile.get().bindSkill(maybeSpell.get(), slot);
	}

	@Override
	public boolean unbindSpell(UUID playerId, int slot) {
		// Unbinding needs only the active profile.
		Optional<Profile> profile = active(playerId);
		if (profile.isEmpty()) {
			return false;
		}
		// Passing a null spell to bindSkill is the unbind path.
		return profile.get().bindSkill(null, slot);
	}

	@Override
	public OptionalDouble getResourceMaxValue(UUID playerId, String resourceKey) {
		// Resource lookups need the spell manager, an active profile and a non-null key.
		SpellManager sm = this.plugin.getSkillManager();
		Optional<Profile> profile = active(playerId);
		if (sm == null || profile.isEmpty() || resourceKey == null) {
			return OptionalDouble.empty();
		}

		// The resource computes its maximum for this profile; an unknown key gives empty.
		return sm.getReagentManager().getReagent(resourceKey)
				.map(res -> OptionalDouble.of(res.getMaxValue(profile.get())))
				.orElseGet(OptionalDouble::empty);
	}

	@Override
	public OptionalDouble getResourceAmount(UUID playerId, String resourceKey) {
		// Same guards as getResourceMaxValue, but the amount is read from the profile.
		SpellManager sm = this.plugin.getSkillManager();
		Optional<Profile> profile = active(playerId);
		if (sm == null || profile.isEmpty() || resourceKey == null) {
			return OptionalDouble.empty();
		}

		return sm.getReagentManager().getReagent(resourceKey)
				.map(res -> OptionalDouble.of(profile.get().getResourceAmount(res)))
				.orElseGet(OptionalDouble::empty);
	}

	@Override
	public boolean setResourceAmount(UUID playerId, String resourceKey, double amount) {
		// False for a missing spell manager, no profile, a null key or an unknown resource.
		SpellManager sm = this.plugin.getSkillManager();
		Optional<Profile> profile = active(playerId);
		if (sm == null || profile.isEmpty() || resourceKey == null) {
			return false;
		}

		Optional<SkillResource> resource = sm.getReagentManager().getReagent(resourceKey);
		if (resource.isEmpty()) return false;

		// The amount goes to the profile unchanged.
		profile.get().setResourceAmount(resource.get(), amount);
		return true;
	}

	@Override
	public OptionalDouble getSpellCooldown(UUID playerId, String spellId) {
		// Cooldowns live on the MythicMobs skill per caster, so an offline player gives empty.
		SkillCaster caster = casterFor(playerId);
		Optional<Spell> maybeSpell = spell(spellId);
		if (caster == null || maybeSpell.isEmpty()) {
			return OptionalDouble.empty();
		}
		// The cooldown is read from the underlying MythicMobs skill for this caster.
		return OptionalDouble.of(maybeSpell.get().getMythicSkill().getCooldown(caster));
	}

	@Override
	public boolean setSpellCooldown(UUID playerId, String spellId, double seconds) {
		// Same online-caster requirement as getSpellCooldown.
		SkillCaster caster = casterFor(playerId);
		Optional<Spell> maybeSpell = spell(spellId);
		if (caster == null || maybeSpell.isEmpty()) {
			return false;
		}
		// Seconds are passed to the MythicMobs skill unchanged.
		maybeSpell.get().getMythicSkill().setCooldown(caster, seconds);
		return true;
	}

	@Override
	public java.util.List<String> getSpellDescription(String spellId) {
		// Level-independent description, copied immutably; unknown spells give an empty list.
		return spell(spellId).map(s -> java.util.List.copyOf(s.getDescription()))
				.orElseGet(java.util.List::of);
	}

	@Override
	public boolean unlearnSpell(UUID playerId, String spellId) {
		// Forgetting needs the active profile and a known spell; the profile's forgetSpell answers
		// the result.
		Optional<Profile> profile = active(playerId);
		Optional<Spell> maybeSpell = spell(spellId);
		if (profile.isEmpty() || maybeSpell.isEmpty()) {
			return false;
		}
		return profile.get().forgetSpell(maybeSpell.get());
	}

	@Override
	public Set<String> getResourceKeys() {
		SpellManager sm = this.plugin.getSkillManager();
		// Resource keys come from the reagent manager of the spell manager.
		return sm == null ? Set.of() : Set.copyOf(sm.getReagentManager().getReagentKeys());
	}

	@Override
	public boolean isQuickcasterHidden(UUID playerId) {
		// Defaults to hidden when there is no profile or no quickcaster, so missing data reads as
		// "not shown".
		return active(playerId)
				.flatMap(Profile::getQuickcaster)
				.map(qc -> qc.isHidden())
				.orElse(true);
	}

	// ------------------------------------------------------------------
	// Offline profiles
	// ------------------------------------------------------------------

	@Override
	public CompletableFuture<Optional<OfflineProfileSnapshot>> loadOfflineProfile(UUID playerId) {
		// A null id or missing profile manager completes at once with empty.
		ProfileManager pm = this.plugin.getProfileManager();
		if (pm == null || playerId == null) {
			return CompletableFuture.completedFuture(Optional.empty());
		}
		// An online player already has a wrapper in memory, so the snapshot is built synchronously
		// and returned as a completed future.
		Optional<ProfileWrapper> online = pm.getProfile(playerId);
		if (online.isPresent()) {
			ProfileWrapper w = online.get();
			return CompletableFuture.completedFuture(
					w.getActiveProfile().map(p -> buildSnapshot(w, p))
			);
		}
		// Otherwise the stored wrapper is loaded asynchronously; a missing wrapper or one without
		// an active profile id ends in empty.
		return pm.loadStoredProfile(playerId)
				.thenComposeAsync(maybeWrapper -> {
					if (maybeWrapper.isEmpty() || maybeWrapper.get().getActiveProfileId() == null) {
						return Promise.completed(Optional.empty());
					}
					ProfileWrapper loadedWrapper = maybeWrapper.get();
					// The active profile must be preloaded before getActiveProfile can return it;
					// the snapshot is built after that promise completes.
					return loadedWrapper.preloadActiveProfile(pm)
							.thenApplyAsync(loaded -> loadedWrapper.getActiveProfile()
									.map(p -> buildSnapshot(loadedWrapper, p)));
				})
				.exceptionallyAsync(ex -> Optional.<OfflineProfileSnapshot>empty())
				.toCompletableFuture();
	}

	@Override
	public CompletableFuture<List<FriendInfo>> loadOfflineFriendList(UUID playerId) {
		// Same social guards as getFriendList, answered with an already completed empty list.
		if (!isSocialEnabled() || playerId == null || this.plugin.getFriendManager() == null) {
			return CompletableFuture.completedFuture(List.of());
		}
		// Loads entries asynchronously and maps them to FriendInfo; any failure becomes an empty
		// list instead of an exceptional future.
		return this.plugin.getFriendManager().loadFriendEntries(playerId)
				.thenApplyAsync(entries -> entries.stream()
						.map(entry -> new FriendInfo(entry.friendId(), entry.name(), entry.since()))
						.collect(Collectors.toUnmodifiableList()))
				.exceptionallyAsync(ex -> List.<FriendInfo>of())
				.toCompletableFuture();
	}

	/** Builds an offline snapshot of the given profile. */
	private OfflineProfileSnapshot buildSnapshot(ProfileWrapper wrapper, Profile profile) {
		// The manager may be null; toProgress then reports -1 as the target.
		ArchetypeManager am = archetypes();
		Map<String, Map<String, ArchetypeProgressInfo>> byGroup = new HashMap<>();
		// Nests progress as group, then archetype id, then progress, for every unlocked archetype
		// the profile reports.
		profile.getUnlockedArchetypes().forEach((group, archetypesInGroup) -> {
			Map<String, ArchetypeProgressInfo> byId = new HashMap<>();
			archetypesInGroup.forEach((id, data) -> byId.put(id, toProgress(am, data)));
			byGroup.put(group, byId);
		});
		// The current-archetypes map is copied so the snapshot does not share the profile's map.
		return new OfflineProfileSnapshot(
				wrapper.getUniqueId(),
				wrapper.getName(),
				wrapper.getActiveProfileId(),
				new HashMap<>(profile.getCurrentArchetypes()),
				byGroup
		);
	}

	private static ArchetypeProgressInfo toProgress(ArchetypeManager archetypes, ProfileArchetypeData data) {
		// Recomputes the target from the curve instead of trusting stored data; a missing manager
		// or unknown archetype gives -1.0.
		double target = (archetypes == null ? Optional.<Archetype>empty() : archetypes.getArchetype(data.getArchetypeId()))
				.map(archetype -> targetExperienceFor(archetype, data.getLevel()))
				.orElse(-1.0);
		return new ArchetypeProgressInfo(
				data.getArchetypeId(),
				data.getLevel(),
				data.getExperience(),
				target,
				data.isUnlocked()
		);
	}

	/** Target experience to reach the next level of the given archetype. */
	private static double targetExperienceFor(Archetype archetype, int level) {
		// -1 marks "no next level": no curve, or the next level is above the maximum; with max 10,
		// level 10 gives -1 while level 9 asks the curve for level 10.
		Optional<ExperienceCurve> curve = archetype.getExperienceCurve();
		if (curve.isEmpty() || level + 1 > archetype.getMaxLevel()) {
			return -1;
		}
		return curve.get().getExperienceForLevel(level + 1);
	}

}

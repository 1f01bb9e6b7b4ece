/*
 * A facade interface through which other plugins read and change players' RPG data. It covers
 * profiles, archetypes with their levels and experience, point pools, economy balance, party and
 * friend relations, waystones, spells with slot bindings, resources and cooldowns. Most per-player
 * methods take the player's UUID, and a few overloads take a Bukkit Player instead. Lookups that
 * may find nothing return Optional, OptionalInt or OptionalDouble, while mutators report back
 * through a boolean or an ArchetypeChangeResult. Only prepareServerSwitch, loadOfflineProfile and
 * loadOfflineFriendList return a CompletableFuture, so those three are the asynchronous entry
 * points.
 */
package io.lumine.mythicrpg.api;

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

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The core facade for the MythicRPG plugin.
 */
public interface MythicRPGAPI {

    /**
     * Checks if premium features are enabled.
     *
     * @return True if premium is active.
     */
    boolean isPremium();

    // ---------------------------------------------------------------------
    // Server Synchronization
    // ---------------------------------------------------------------------

    /**
     * Prepares a server switch for a player.
     *
     * @param playerId The UUID of the player.
     * @return A CompletableFuture resolving to true if successful.
     */
    CompletableFuture<Boolean> prepareServerSwitch(UUID playerId);

    /**
     * Cancels a server switch.
     *
     * @param playerId The UUID of the player.
     */
    void cancelServerSwitch(UUID playerId);

    
    // ---------------------------------------------------------------------
    // Profile Management
    // ---------------------------------------------------------------------

    /**
     * Gets the currently active profile UUID for a player.
     *
     * @param player The player bukkit object.
     * @return An optional describing the profile ID, or empty if none is active.
     */
    Optional<UUID> getActiveProfileId(Player player);

    /**
     * Same lookup as the Player overload above, keyed by the player's UUID instead of a live
     * Player object.
     */
    Optional<UUID> getActiveProfileId(UUID playerId);

    /**
     * The slot comes back as an OptionalInt, so an empty result is distinct from slot zero.
     */
    OptionalInt getActiveProfileSlot(UUID playerId);

    boolean setActiveProfileSlot(UUID playerId, int slot);

    Optional<ProfileInfo> getProfileInfo(UUID playerId);

    Set<UUID> getKnownPlayerIds();

    /**
     * Yields a ProfileSession bound to this one player; its methods repeat the per-player calls
     * here without the UUID argument, and an empty Optional means no session was opened.
     */
    Optional<ProfileSession> openProfile(UUID playerId);

    Optional<String> getActiveArchetypeId(UUID playerId, String groupId);

    /**
     * This overload names no group; the three-argument form below adds a groupId for the same
     * level query.
     */
    int getArchetypeLevel(UUID playerId, String archetypeId);

    int getArchetypeLevel(UUID playerId, String groupId, String archetypeId);

    boolean hasUnlockedArchetype(UUID playerId, String groupId, String archetypeId);

    Set<String> getUnlockedArchetypeIds(UUID playerId, String groupId);

    Optional<ArchetypeProgressInfo> getArchetypeProgress(UUID playerId, String groupId, String archetypeId);

    Optional<ArchetypeProgressInfo> getActiveArchetypeProgress(UUID playerId, String groupId);

    /**
     * Returns an ArchetypeChangeResult rather than a boolean, so callers get a richer outcome than
     * success or failure.
     */
    ArchetypeChangeResult setArchetype(UUID playerId, String groupId, String archetypeId);

    ArchetypeChangeResult setArchetype(Player player, String groupId, String archetypeId);

    Optional<ArchetypeInfo> getArchetypeInfo(String archetypeId);

    Set<String> getArchetypeIds(String groupId);

    Set<String> getArchetypeGroupIds();

    Optional<String> getArchetypeGroupDisplayName(String groupId);

    boolean removeArchetype(UUID playerId, String archetypeId);

    boolean setArchetypeLevel(UUID playerId, String archetypeId, int level);

    Set<String> getArchetypeSpellUnlocks(String archetypeId, int level);

    /**
     * The three point counters below are plain ints, so unlike getPointData they cannot signal
     * that a player or point type is missing.
     */
    int getAvailablePoints(UUID playerId, String pointType);

    int getTotalEarnedPoints(UUID playerId, String pointType);

    int getSpentPoints(UUID playerId, String pointType);

    int getArchetypePoints(UUID playerId, String pointType, String archetypeId);

    Optional<PointDataView> getPointData(UUID playerId, String pointType);

    /**
     * addPoints, setPoints and removePoints each take an int amount and return a boolean outcome
     * flag.
     */
    boolean addPoints(UUID playerId, String pointType, int amount);

    boolean setPoints(UUID playerId, String pointType, int amount);

    boolean removePoints(UUID playerId, String pointType, int amount);

    Set<String> getPointTypeKeys();

    Optional<String> getPointDisplayName(String pointType);

    boolean grantArchetypeExperience(UUID playerId, String archetypeId, double amount);

    /**
     * Unlike grantArchetypeExperience, this grant names a source id rather than an archetype, and
     * the returned boolean reports the outcome.
     */
    boolean grantExperienceFromSource(UUID playerId, String sourceId, double amount);

    double getLastExperienceGain(UUID playerId, String archetypeId);

    /**
     * Level-to-experience and maximum-level lookups are keyed by archetype only, with no player,
     * and are empty when there is no value.
     */
    OptionalDouble getExperienceForLevel(String archetypeId, int level);

    OptionalInt getArchetypeMaxLevel(String archetypeId);

    Set<String> getExperienceSourceGroupIds();

    boolean setArchetypeExperience(UUID playerId, String archetypeId, double experience);

    /**
     * The balance, withdraw and deposit methods below sit behind this availability check.
     */
    boolean isEconomyAvailable();

    double getBalance(UUID playerId);

    boolean hasBalance(UUID playerId, double amount);

    boolean withdraw(UUID playerId, double amount);

    boolean deposit(UUID playerId, double amount);

    /**
     * Party and friend queries follow; this flag tells whether that social part is on.
     */
    boolean isSocialEnabled();

    Optional<UUID> getPartyId(UUID playerId);

    Set<UUID> getPartyMembers(UUID playerId);

    Optional<UUID> getPartyLeader(UUID playerId);

    boolean isInParty(UUID playerId);

    boolean areInSameParty(UUID playerId, UUID otherPlayerId);

    Optional<PartyInfo> getPartyInfo(UUID playerId);

    List<UUID> getOnlinePartyMemberIds(UUID playerId);

    boolean areFriends(UUID playerId, UUID otherPlayerId);

    Set<UUID> getFriends(UUID playerId);

    int getFriendCount(UUID playerId);

    /**
     * The online friend count is a long while getFriendCount returns an int.
     */
    long getOnlineFriendCount(UUID playerId);

    List<FriendInfo> getFriendList(UUID playerId);

    Set<String> getWaystoneIds();

    Optional<WaystoneInfo> getWaystoneInfo(String waystoneId);

    Set<String> getDiscoveredWaystoneIds(UUID playerId);

    boolean hasDiscoveredWaystone(UUID playerId, String waystoneId);

    Optional<WaystoneStateInfo> getWaystoneState(UUID playerId, String waystoneId);

    Optional<String> getRespawnWaystoneId(UUID playerId);

    boolean discoverWaystone(UUID playerId, String waystoneId);

    /**
     * Takes both the destination and a source waystone id.
     */
    boolean teleportToWaystone(UUID playerId, String waystoneId, String sourceWaystoneId);

    Set<String> getSpellIds();

    Optional<SpellInfo> getSpellInfo(String spellId);

    /**
     * Overloaded with and without a level, so a description can be asked for at a given spell
     * level.
     */
    List<String> getSpellDescription(String spellId, int level);

    List<String> getSpellDescription(String spellId);

    Optional<ItemStack> getSpellIcon(String spellId);

    OptionalDouble getSpellModifierValue(String spellId, String modifierKey, int level);

    /**
     * Same modifier lookup as the overload above, with a player UUID added as extra context.
     */
    OptionalDouble getSpellModifierValue(String spellId, String modifierKey, int level, UUID playerId);

    Set<String> getLearnedSpellIds(UUID playerId);

    boolean hasLearnedSpell(UUID playerId, String spellId);

    OptionalInt getLearnedSpellLevel(UUID playerId, String spellId);

    Set<String> getActiveSpellIds(UUID playerId);

    boolean refreshSpells(UUID playerId);

    boolean learnSpell(UUID playerId, String spellId);

    /**
     * Variant of learnSpell that also passes a requiredLevel int.
     */
    boolean learnSpell(UUID playerId, String spellId, int requiredLevel);

    boolean unlearnSpell(UUID playerId, String spellId);

    boolean isSpellCastable(UUID playerId, String spellId);

    /**
     * Maps each bound slot number to the id of the spell in that slot; getBoundSpell and bindSpell
     * use the same int slot keys.
     */
    Map<Integer, String> getBoundSpells(UUID playerId);

    Optional<String> getBoundSpell(UUID playerId, int slot);

    boolean bindSpell(UUID playerId, String spellId, int slot);

    boolean unbindSpell(UUID playerId, int slot);

    /**
     * A resource's maximum and current amount are separate OptionalDouble lookups keyed by a
     * resource key from getResourceKeys.
     */
    OptionalDouble getResourceMaxValue(UUID playerId, String resourceKey);

    OptionalDouble getResourceAmount(UUID playerId, String resourceKey);

    boolean setResourceAmount(UUID playerId, String resourceKey, double amount);

    Set<String> getResourceKeys();

    OptionalDouble getSpellCooldown(UUID playerId, String spellId);

    /**
     * The cooldown duration is a double, matching the OptionalDouble that getSpellCooldown
     * returns.
     */
    boolean setSpellCooldown(UUID playerId, String spellId, double duration);

    boolean isQuickcasterHidden(UUID playerId);

    /**
     * The two offline loaders return futures, so their results arrive later rather than at the
     * time of the call.
     */
    CompletableFuture<Optional<OfflineProfileSnapshot>> loadOfflineProfile(UUID playerId);

    CompletableFuture<List<FriendInfo>> loadOfflineFriendList(UUID playerId);
}

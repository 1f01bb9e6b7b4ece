/*
 * A view of one player's profile data, bound to the UUID that playerId() returns and obtained from
 * MythicRPGAPI.openProfile. Its other methods are the per-player calls of MythicRPGAPI with the
 * UUID argument dropped. A few names differ: isInSamePartyAs and isFriendsWith stand for
 * areInSameParty and areFriends. The session leaves out the server-wide catalog lookups, such as
 * archetype info, spell info, point type keys and resource keys, and it also has no server-switch
 * or offline-loading calls.
 */
package io.lumine.mythicrpg.api;

import io.lumine.mythicrpg.api.model.ArchetypeChangeResult;
import io.lumine.mythicrpg.api.model.ArchetypeProgressInfo;
import io.lumine.mythicrpg.api.model.FriendInfo;
import io.lumine.mythicrpg.api.model.PartyInfo;
import io.lumine.mythicrpg.api.model.PointDataView;
import io.lumine.mythicrpg.api.model.ProfileInfo;
import io.lumine.mythicrpg.api.model.WaystoneStateInfo;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

/**
 * A session providing access to a single player's profile data.
 */
public interface ProfileSession {

    /**
     * Every other call on this session acts on the player with this UUID.
     */
    UUID playerId();

    Optional<UUID> getActiveProfileId();

    OptionalInt getActiveProfileSlot();

    boolean setActiveProfileSlot(int slot);

    Optional<ProfileInfo> getProfileInfo();

    Optional<String> getActiveArchetypeId(String groupId);

    int getArchetypeLevel(String archetypeId);

    int getArchetypeLevel(String groupId, String archetypeId);

    boolean hasUnlockedArchetype(String groupId, String archetypeId);

    Set<String> getUnlockedArchetypeIds(String groupId);

    Optional<ArchetypeProgressInfo> getArchetypeProgress(String groupId, String archetypeId);

    Optional<ArchetypeProgressInfo> getActiveArchetypeProgress(String groupId);

    ArchetypeChangeResult setArchetype(String groupId, String archetypeId);

    boolean removeArchetype(String archetypeId);

    /**
     * Same as the facade's setArchetypeLevel, with the level parameter named targetLevel.
     */
    boolean setArchetypeLevel(String archetypeId, int targetLevel);

    boolean setArchetypeExperience(String archetypeId, double experience);

    int getAvailablePoints(String pointType);

    int getTotalEarnedPoints(String pointType);

    int getSpentPoints(String pointType);

    int getArchetypePoints(String pointType, String archetypeId);

    Optional<PointDataView> getPointData(String pointType);

    boolean addPoints(String pointType, int amount);

    boolean setPoints(String pointType, int amount);

    boolean removePoints(String pointType, int amount);

    boolean grantArchetypeExperience(String archetypeId, double amount);

    /**
     * Mirrors the facade's grantExperienceFromSource, whose parameters here are named
     * experienceGroupId and baseAmount.
     */
    boolean grantExperienceFromSource(String experienceGroupId, double baseAmount);

    double getLastExperienceGain(String archetypeId);

    double getBalance();

    boolean hasBalance(double amount);

    boolean withdraw(double amount);

    boolean deposit(double amount);

    Optional<UUID> getPartyId();

    Set<UUID> getPartyMembers();

    Optional<UUID> getPartyLeader();

    boolean isInParty();

    /**
     * Session form of areInSameParty, comparing this session's player with the given one.
     */
    boolean isInSamePartyAs(UUID otherPlayerId);

    Optional<PartyInfo> getPartyInfo();

    List<UUID> getOnlinePartyMemberIds();

    /**
     * Session form of areFriends for this player and the given one.
     */
    boolean isFriendsWith(UUID otherPlayerId);

    Set<UUID> getFriends();

    int getFriendCount();

    long getOnlineFriendCount();

    List<FriendInfo> getFriendList();

    Set<String> getDiscoveredWaystoneIds();

    boolean hasDiscoveredWaystone(String waystoneId);

    Optional<WaystoneStateInfo> getWaystoneState(String waystoneId);

    Optional<String> getRespawnWaystoneId();

    boolean discoverWaystone(String waystoneId);

    boolean teleportToWaystone(String waystoneId, String sourceWaystoneId);

    Set<String> getLearnedSpellIds();

    boolean hasLearnedSpell(String spellId);

    OptionalInt getLearnedSpellLevel(String spellId);

    Set<String> getActiveSpellIds();

    boolean refreshSpells();

    boolean learnSpell(String spellId);

    boolean learnSpell(String spellId, int requiredLevel);

    boolean unlearnSpell(String spellId);

    boolean isSpellCastable(String spellId);

    /**
     * Map keys are slot numbers and values are spell ids, the same ints that getBoundSpell,
     * bindSpell and unbindSpell take.
     */
    Map<Integer, String> getBoundSpells();

    Optional<String> getBoundSpell(int slot);

    boolean bindSpell(String spellId, int slot);

    boolean unbindSpell(int slot);

    OptionalDouble getResourceMaxValue(String resourceKey);

    OptionalDouble getResourceAmount(String resourceKey);

    boolean setResourceAmount(String resourceKey, double amount);

    OptionalDouble getSpellCooldown(String spellId);

    boolean setSpellCooldown(String spellId, double duration);

    /**
     * Per-player counterpart of the facade's isQuickcasterHidden check.
     */
    boolean isQuickcasterHidden();
}

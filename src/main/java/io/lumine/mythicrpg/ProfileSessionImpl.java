/*
 * Lets callers use the per-player MythicRPG API without passing the player's UUID on each call.
 * Every method except playerId() puts the stored UUID first, passes its own arguments unchanged,
 * and returns the api's result exactly as received. The session keeps no state beyond its two
 * final fields, so nothing is cached, each call reflects what the api reports at that moment, and
 * the methods can be called in any order.
 */
package io.lumine.mythicrpg;

import io.lumine.mythicrpg.api.MythicRPGAPI;
import io.lumine.mythicrpg.api.ProfileSession;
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
 * Internal {@link ProfileSession} implementation. Holds the player's UUID plus a
 * parent API reference, and delegates each method to the corresponding UUID-based
 * API call.
 */
final class ProfileSessionImpl implements ProfileSession {
    /**
     * Every call is forwarded to this api. The session never checks it for null.
     */
    private final MythicRPGAPI api;
    /**
     * Fixed at construction and never null-checked here. The session stores a player id and no
     * profile id.
     */
    private final UUID playerId;

    /**
     * Package-private, so sessions can only be created from inside io.lumine.mythicrpg. Both
     * arguments are stored as given.
     */
    ProfileSessionImpl(MythicRPGAPI api, UUID playerId) {
        this.api = api;
        this.playerId = playerId;
    }

    /**
     * The only method that answers without calling the api.
     */
    @Override public UUID playerId() { return playerId; }

    // ─── Profile lifecycle ─────────────────────────────────────────────────────

    @Override public Optional<UUID> getActiveProfileId() { return api.getActiveProfileId(playerId); }
    /**
     * The profile is looked up through the api on each call, so a slot change made elsewhere is
     * not masked by anything held in the session.
     */
    @Override public OptionalInt getActiveProfileSlot() { return api.getActiveProfileSlot(playerId); }
    /**
     * The slot is passed on without a range check; any validation is left to the api.
     */
    @Override public boolean setActiveProfileSlot(int slot) { return api.setActiveProfileSlot(playerId, slot); }
    @Override public Optional<ProfileInfo> getProfileInfo() { return api.getProfileInfo(playerId); }

    // ─── Archetypes ────────────────────────────────────────────────────────────

    @Override public Optional<String> getActiveArchetypeId(String groupId) { return api.getActiveArchetypeId(playerId, groupId); }
    /**
     * The one-argument and two-argument forms map to the matching api overloads; the session picks
     * no default archetype itself.
     */
    @Override public int getArchetypeLevel(String groupId) { return api.getArchetypeLevel(playerId, groupId); }
    @Override public int getArchetypeLevel(String groupId, String archetypeId) { return api.getArchetypeLevel(playerId, groupId, archetypeId); }
    @Override public boolean hasUnlockedArchetype(String groupId, String archetypeId) { return api.hasUnlockedArchetype(playerId, groupId, archetypeId); }
    @Override public Set<String> getUnlockedArchetypeIds(String groupId) { return api.getUnlockedArchetypeIds(playerId, groupId); }
    @Override public Optional<ArchetypeProgressInfo> getArchetypeProgress(String groupId, String archetypeId) { return api.getArchetypeProgress(playerId, groupId, archetypeId); }
    @Override public Optional<ArchetypeProgressInfo> getActiveArchetypeProgress(String groupId) { return api.getActiveArchetypeProgress(playerId, groupId); }

    /**
     * Unlike the other setters, this returns the api's ArchetypeChangeResult unchanged rather than
     * a boolean.
     */
    @Override public ArchetypeChangeResult setArchetype(String groupId, String archetypeId) {
        return api.setArchetype(playerId, groupId, archetypeId);
    }
    @Override public boolean removeArchetype(String groupId) { return api.removeArchetype(playerId, groupId); }
    /**
     * Level and experience values pass through without clamping.
     */
    @Override public boolean setArchetypeLevel(String groupId, int level) { return api.setArchetypeLevel(playerId, groupId, level); }
    @Override public boolean setArchetypeExperience(String groupId, double amount) { return api.setArchetypeExperience(playerId, groupId, amount); }

    // ─── Points ────────────────────────────────────────────────────────────────

    @Override public int getAvailablePoints(String pointTypeKey) { return api.getAvailablePoints(playerId, pointTypeKey); }
    /**
     * Each point getter takes a point type key and returns the api's int as is, with no default
     * applied here.
     */
    @Override public int getTotalEarnedPoints(String pointTypeKey) { return api.getTotalEarnedPoints(playerId, pointTypeKey); }
    @Override public int getSpentPoints(String pointTypeKey) { return api.getSpentPoints(playerId, pointTypeKey); }
    @Override public int getArchetypePoints(String pointTypeKey, String archetypeId) { return api.getArchetypePoints(playerId, pointTypeKey, archetypeId); }
    @Override public Optional<PointDataView> getPointData(String pointTypeKey) { return api.getPointData(playerId, pointTypeKey); }

    /**
     * The amount is forwarded unchanged, including zero or negative values; any validation belongs
     * to the api.
     */
    @Override public boolean addPoints(String pointTypeKey, int amount) { return api.addPoints(playerId, pointTypeKey, amount); }
    @Override public boolean setPoints(String pointTypeKey, int amount) { return api.setPoints(playerId, pointTypeKey, amount); }
    @Override public boolean removePoints(String pointTypeKey, int amount) { return api.removePoints(playerId, pointTypeKey, amount); }

    // ─── Experience ────────────────────────────────────────────────────────────

    @Override public boolean grantArchetypeExperience(String groupId, double amount) {
        // Grants experience to an archetype group by absolute amount. grantExperienceFromSource
        // below instead takes a source group and a relative amount.
        return api.grantArchetypeExperience(playerId, groupId, amount);
    }
    @Override public boolean grantExperienceFromSource(String sourceGroupId, double relativeAmount) {
        return api.grantExperienceFromSource(playerId, sourceGroupId, relativeAmount);
    }
    @Override public double getLastExperienceGain(String sourceKey) {
        // Looked up by source key rather than by archetype group id.
        return api.getLastExperienceGain(playerId, sourceKey);
    }

    // ─── Economy ───────────────────────────────────────────────────────────────

    @Override public double getBalance() { return api.getBalance(playerId); }
    /**
     * Amounts pass through untouched; withdraw and deposit return the api's boolean unchanged.
     */
    @Override public boolean hasBalance(double amount) { return api.hasBalance(playerId, amount); }
    @Override public boolean withdraw(double amount) { return api.withdraw(playerId, amount); }
    @Override public boolean deposit(double amount) { return api.deposit(playerId, amount); }

    // ─── Party & Friends ───────────────────────────────────────────────────────

    @Override public Optional<UUID> getPartyId() { return api.getPartyId(playerId); }
    /**
     * Every party lookup is keyed on this player. Members come back as a Set, while
     * getOnlinePartyMemberIds returns a List.
     */
    @Override public Set<UUID> getPartyMembers() { return api.getPartyMembers(playerId); }
    @Override public Optional<UUID> getPartyLeader() { return api.getPartyLeader(playerId); }
    @Override public boolean isInParty() { return api.isInParty(playerId); }
    /**
     * Calls the api's areInSameParty with this player first and the other player second.
     */
    @Override public boolean isInSamePartyAs(UUID otherPlayerId) { return api.areInSameParty(playerId, otherPlayerId); }
    @Override public Optional<PartyInfo> getPartyInfo() { return api.getPartyInfo(playerId); }
    @Override public List<UUID> getOnlinePartyMemberIds() { return api.getOnlinePartyMemberIds(playerId); }

    /**
     * Calls areFriends with the same argument order as isInSamePartyAs.
     */
    @Override public boolean isFriendsWith(UUID otherPlayerId) { return api.areFriends(playerId, otherPlayerId); }
    @Override public Set<UUID> getFriends() { return api.getFriends(playerId); }
    @Override public int getFriendCount() { return api.getFriendCount(playerId); }
    /**
     * Returns a long while getFriendCount returns an int, matching the api's return types.
     */
    @Override public long getOnlineFriendCount() { return api.getOnlineFriendCount(playerId); }
    @Override public List<FriendInfo> getFriendList() { return api.getFriendList(playerId); }

    // ─── Waystones ─────────────────────────────────────────────────────────────

    @Override public Set<String> getDiscoveredWaystoneIds() { return api.getDiscoveredWaystoneIds(playerId); }
    /**
     * Waystone ids are strings passed through unchanged.
     */
    @Override public boolean hasDiscoveredWaystone(String waystoneId) { return api.hasDiscoveredWaystone(playerId, waystoneId); }
    @Override public Optional<WaystoneStateInfo> getWaystoneState(String waystoneId) { return api.getWaystoneState(playerId, waystoneId); }
    @Override public Optional<String> getRespawnWaystoneId() { return api.getRespawnWaystoneId(playerId); }
    @Override public boolean discoverWaystone(String waystoneId) { return api.discoverWaystone(playerId, waystoneId); }
    /**
     * The destination comes before the origin, in the same order as the api's parameters.
     */
    @Override public boolean teleportToWaystone(String toWaystoneId, String fromWaystoneId) {
        return api.teleportToWaystone(playerId, toWaystoneId, fromWaystoneId);
    }

    // ─── Spells ────────────────────────────────────────────────────────────────

    @Override public Set<String> getLearnedSpellIds() { return api.getLearnedSpellIds(playerId); }
    @Override public boolean hasLearnedSpell(String spellId) { return api.hasLearnedSpell(playerId, spellId); }
    @Override public OptionalInt getLearnedSpellLevel(String spellId) { return api.getLearnedSpellLevel(playerId, spellId); }
    @Override public Set<String> getActiveSpellIds() { return api.getActiveSpellIds(playerId); }
    /**
     * The api's boolean is returned without interpretation.
     */
    @Override public boolean refreshSpells() { return api.refreshSpells(playerId); }
    @Override public boolean learnSpell(String spellId) { return api.learnSpell(playerId, spellId); }
    /**
     * The forms with and without a level call separate api overloads, so this method chooses no
     * default level.
     */
    @Override public boolean learnSpell(String spellId, int level) { return api.learnSpell(playerId, spellId, level); }
    @Override public boolean unlearnSpell(String spellId) { return api.unlearnSpell(playerId, spellId); }
    @Override public boolean isSpellCastable(String spellId) { return api.isSpellCastable(playerId, spellId); }
    /**
     * Returns the api's map of slot index to spell id directly; the session makes no copy of it.
     */
    @Override public Map<Integer, String> getBoundSpells() { return api.getBoundSpells(playerId); }
    @Override public Optional<String> getBoundSpell(int slotIndex) { return api.getBoundSpell(playerId, slotIndex); }
    /**
     * slotIndex is not range-checked here; any validation is left to the api.
     */
    @Override public boolean bindSpell(String spellId, int slotIndex) { return api.bindSpell(playerId, spellId, slotIndex); }
    @Override public boolean unbindSpell(int slotIndex) { return api.unbindSpell(playerId, slotIndex); }

    // ─── Resources & Cooldowns ─────────────────────────────────────────────────

    @Override public OptionalDouble getResourceMaxValue(String resourceKey) { return api.getResourceMaxValue(playerId, resourceKey); }
    /**
     * Whether each OptionalDouble is empty or present is decided by the api alone.
     */
    @Override public OptionalDouble getResourceAmount(String resourceKey) { return api.getResourceAmount(playerId, resourceKey); }
    @Override public boolean setResourceAmount(String resourceKey, double amount) { return api.setResourceAmount(playerId, resourceKey, amount); }
    @Override public OptionalDouble getSpellCooldown(String spellId) { return api.getSpellCooldown(playerId, spellId); }
    /**
     * The cooldown in seconds is forwarded unchanged, with no conversion to ticks here.
     */
    @Override public boolean setSpellCooldown(String spellId, double cooldownSeconds) {
        return api.setSpellCooldown(playerId, spellId, cooldownSeconds);
    }

    // ─── Misc ──────────────────────────────────────────────────────────────────

    @Override public boolean isQuickcasterHidden() { return api.isQuickcasterHidden(playerId); }
}

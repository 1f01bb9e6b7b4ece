/*
 * Exercises the public API from outside, getting it once through MythicRPGProvider after booting a
 * server whose folder first receives an extra pack. Each case joins a player with its own name, so
 * cases share the server without sharing profile state. Each checks the expected path and also the
 * answers for a UUID that never joined. Results of commands are read back through the API right
 * away, while teleporting, quitting and offline loads are waited on. After all cases the server
 * stops and the provider must throw.
 */
package io.lumine.mythicrpg.api;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.api.events.PlayerDataLoadedEvent;
import io.lumine.mythicrpg.api.events.PlayerDataReleasedEvent;
import io.lumine.mythicrpg.api.events.ProfileActivatedEvent;
import io.lumine.mythicrpg.api.model.ArchetypeProgressInfo;
import io.lumine.mythicrpg.api.model.FriendInfo;
import io.lumine.mythicrpg.api.model.OfflineProfileSnapshot;
import io.lumine.mythicrpg.api.model.PointDataView;
import io.lumine.mythicrpg.api.model.ProfileInfo;
import io.lumine.mythicrpg.api.model.SpellInfo;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static io.lumine.mythicrpg.TestServer.await;
import static io.lumine.mythicrpg.TestServer.join;
import static io.lumine.mythicrpg.TestServer.type;
import static io.lumine.mythicrpg.api.model.ArchetypeChangeResult.NOT_ELIGIBLE;
import static io.lumine.mythicrpg.api.model.ArchetypeChangeResult.NO_PROFILE;
import static io.lumine.mythicrpg.api.model.ArchetypeChangeResult.PREMIUM_REQUIRED;
import static io.lumine.mythicrpg.api.model.ArchetypeChangeResult.SUCCESS;
import static io.lumine.mythicrpg.api.model.ArchetypeChangeResult.UNKNOWN_ARCHETYPE;
import static io.lumine.mythicrpg.api.model.ArchetypeChangeResult.UNKNOWN_GROUP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The public API the way a plug-in built on this one reaches it: MythicRPGProvider.get() once the server started.
 * Next to the example pack, a pack adds the groups Job (Miner, needs a permission) and Race (Elf; the third group,
 * locked in the free edition) and a spell ApiBolt with a Damage modifier (10 +5 per level, at most 18).
 */
class MythicRPGApiTest {
    /**
     * A random UUID that never joins. It is used to get the empty or false answer of each call.
     */
    private static final UUID STRANGER = UUID.randomUUID();
    /**
     * Obtained once after boot and reused by every case. It is only valid while that server runs.
     */
    private static MythicRPGAPI api;

    @BeforeAll
    static void boot() {
        TestServer.boot(folder -> {
            // Miner needs a permission that no test player is given, so choosing it returns
            // NOT_ELIGIBLE.
            TestServer.write(folder, "plugins/MythicBukkit/packs/ApiPack/Archetypes/ApiGroups.yml", """
                    Miner:
                      Group: Job
                      Permission: api.miner
                    Elf:
                      Group: Race
                    """);
            // With Base 10, PerLevel 5 and Max 18, Damage is 10 at level 1, 15 at level 2, and
            // min(20, 18) = 18 at level 3, which the spell case asserts.
            TestServer.write(folder, "plugins/MythicBukkit/packs/ApiPack/skills/ApiSpells.yml", """
                    ApiBolt:
                      Spell: true
                      Bindable: true
                      Display: Bolt
                      Upgrades: 3
                      Description:
                      - "Lvl <spell.level> hits for <spell.mod.Damage>"
                      Modifiers:
                        Damage:
                          Base: 10
                          PerLevel: 5
                          Max: 18
                      Skills:
                      - message{m="Bolt!"} @self
                    """);
        });
        api = MythicRPGProvider.get();
    }

    @AfterAll
    static void disable() {
        TestServer.stop();
        // Runs after stop and checks that the provider refuses access once the plug-in is
        // disabled.
        assertThrows(IllegalStateException.class, MythicRPGProvider::get);
    }

    @Test
    void profileGroupAnswersForTheJoinedPlayerAndNothingForAStranger() {
        Player player = join("ApiProf");
        UUID id = player.getUniqueId(), profileId = TestServer.profile(player).getProfileId();
        assertEquals(Optional.of(profileId), api.getActiveProfileId(player));
        // A freshly joined player starts in slot 1.
        assertEquals(OptionalInt.of(1), api.getActiveProfileSlot(id));
        assertEquals(Optional.of(new ProfileInfo(profileId, id, "ApiProf")), api.getProfileInfo(id));
        assertTrue(api.getKnownPlayerIds().contains(id));
        assertTrue(api.setActiveProfileSlot(id, 1));
        assertFalse(api.setActiveProfileSlot(id, 2), "a second slot needs premium");
        // Slot 0 is refused as well, so slots count from 1.
        assertFalse(api.setActiveProfileSlot(id, 0));
        // openProfile gives a session bound to the player's UUID.
        assertEquals(id, api.openProfile(id).orElseThrow().playerId());
        assertFalse(api.isPremium());

        assertTrue(api.openProfile(STRANGER).isEmpty());
        // A UUID with no profile gets empty answers rather than an exception.
        assertTrue(api.getActiveProfileSlot(STRANGER).isEmpty() && api.getProfileInfo(STRANGER).isEmpty());
        assertFalse(api.setActiveProfileSlot(STRANGER, 1));
    }

    @Test
    void setArchetypeReportsEachRefusalThenLevelsAndRemovesByGroup() {
        Player player = join("ApiArch");
        UUID id = player.getUniqueId();
        // Only Class and Job are listed. Race, though defined in the pack, answers
        // PREMIUM_REQUIRED on the next line instead of UNKNOWN_GROUP.
        assertEquals(Set.of("Class", "Job"), api.getArchetypeGroupIds());
        assertEquals(PREMIUM_REQUIRED, api.setArchetype(id, "Race", "Elf"));
        // Each refusal has its own result, so an unknown group, an archetype from another group,
        // an unknown archetype, a missing permission and a missing profile can be told apart.
        assertEquals(UNKNOWN_GROUP, api.setArchetype(id, "Guild", "Warrior"));
        assertEquals(UNKNOWN_ARCHETYPE, api.setArchetype(id, "Class", "Miner"), "an archetype of another group");
        assertEquals(UNKNOWN_ARCHETYPE, api.setArchetype(id, "Class", "Paladin"));
        assertEquals(NOT_ELIGIBLE, api.setArchetype(id, "Job", "Miner"), "Miner needs api.miner");
        assertEquals(NO_PROFILE, api.setArchetype(STRANGER, "Class", "Warrior"));
        // None of the refused changes left an archetype set.
        assertTrue(api.getActiveArchetypeId(id, "Class").isEmpty());

        // Group and archetype ids match without case, while stored ids keep the pack's spelling,
        // as the next assertion shows.
        assertEquals(SUCCESS, api.setArchetype(player, "class", "warrior"));
        assertEquals(Optional.of("Warrior"), api.getActiveArchetypeId(id, "Class"));
        assertEquals(Set.of("Warrior"), api.getUnlockedArchetypeIds(id, "Class"));
        assertTrue(api.hasUnlockedArchetype(id, "Class", "Warrior") && !api.hasUnlockedArchetype(id, "Class", "Mage"));
        // Setting the level needs an active archetype in the group; the same call fails after
        // removal at the end of this case.
        assertTrue(api.setArchetypeLevel(id, "Class", 4));
        assertEquals(4, api.getArchetypeLevel(id, "Class"));
        assertEquals(4, api.getArchetypeLevel(id, "Class", "Warrior"));
        assertEquals(new ArchetypeProgressInfo("Warrior", 4, 0, 500, true), api.getActiveArchetypeProgress(id, "Class").orElseThrow());
        assertEquals(Set.of("Strike"), api.getArchetypeSpellUnlocks("Warrior", 1));
        // Archetype info also matches without case, and the display name keeps its formatting tag
        // as written.
        var mage = api.getArchetypeInfo("mage").orElseThrow();
        assertEquals(List.of("Class", "<aqua>Mage", "10", "true"),
                List.of(mage.groupId(), mage.displayName(), "" + mage.maxLevel(), "" + mage.hasTalentTree()));

        assertTrue(api.removeArchetype(id, "Class"));
        assertTrue(api.getActiveArchetypeId(id, "Class").isEmpty());
        assertFalse(api.removeArchetype(id, "Class"), "nothing left to remove");
        assertFalse(api.setArchetypeLevel(id, "Class", 2));
    }

    @Test
    void pointsAreAddedRemovedAndSetOnlyForAKnownTypeAndAmountsOfZeroOrMore() {
        UUID id = join("ApiPts").getUniqueId();
        // Point-type keys are reported upper-cased, while calls accept the pack's own spelling.
        assertTrue(api.getPointTypeKeys().contains("TALENTPOINT"));
        assertTrue(api.addPoints(id, "TalentPoint", 5));
        assertTrue(api.removePoints(id, "TalentPoint", 2));
        // 5 added minus 2 removed leaves 3.
        assertEquals(3, api.getAvailablePoints(id, "TalentPoint"));
        assertEquals(new PointDataView(3, 3, 0, Map.of()), api.getPointData(id, "TalentPoint").orElseThrow());
        // setPoints replaces the amount instead of adding to it: 7, not 3 + 7.
        assertTrue(api.setPoints(id, "TalentPoint", 7));
        assertEquals(7, api.getAvailablePoints(id, "TalentPoint"));
        // Negative amounts, unknown point types and players without a profile are all refused, and
        // the stored 7 stays unchanged.
        assertFalse(api.addPoints(id, "TalentPoint", -1));
        assertFalse(api.addPoints(id, "Gold", 1));
        assertFalse(api.addPoints(STRANGER, "TalentPoint", 1));
        assertEquals(7, api.getAvailablePoints(id, "TalentPoint"));
    }

    @Test
    void experienceIsGrantedByGroupAndFromASourceOnlyWhenPositive() {
        UUID id = join("ApiExp").getUniqueId();
        api.setArchetype(id, "Class", "Mage");
        assertTrue(api.grantArchetypeExperience(id, "Class", 50));
        // Zero experience is refused, so only positive grants return true.
        assertFalse(api.grantArchetypeExperience(id, "Class", 0));
        assertFalse(api.grantArchetypeExperience(id, "Mage", 50), "the implementation takes the group id");
        assertTrue(api.grantExperienceFromSource(id, "ExampleSources", 30));
        // The last gain is tracked per source group and reports the 30 just granted.
        assertEquals(30, api.getLastExperienceGain(id, "ExampleSources"));
        assertFalse(api.grantExperienceFromSource(id, "Nowhere", 30));
        // 50 from the group grant plus 30 from the source make 80; the refused grants added
        // nothing.
        assertEquals(80, api.getActiveArchetypeProgress(id, "Class").orElseThrow().experience());

        // Mage needs 200 for level 2, which is why the later grant of 150 on top of 80 reaches
        // level 2.
        assertEquals(OptionalDouble.of(200), api.getExperienceForLevel("Mage", 2));
        assertEquals(OptionalInt.of(10), api.getArchetypeMaxLevel("Mage"));
        assertTrue(api.getExperienceForLevel("Paladin", 2).isEmpty());
        assertTrue(api.getExperienceSourceGroupIds().contains("EXAMPLESOURCES"));
        assertTrue(api.grantArchetypeExperience(id, "Class", 150));
        assertEquals(2, api.getArchetypeLevel(id, "Class"));
        // setArchetypeExperience replaces the value, so progress reads 10 afterwards whatever was
        // held before.
        assertTrue(api.setArchetypeExperience(id, "Class", 10));
        assertEquals(10, api.getActiveArchetypeProgress(id, "Class").orElseThrow().experience());
    }

    @Test
    void economyGoesThroughTheEconomyServiceStartingAtZero() {
        UUID id = join("ApiEco").getUniqueId();
        assertTrue(api.isEconomyAvailable());
        // A balance starts at 0, so withdrawing 10 fails before any deposit.
        assertEquals(0, api.getBalance(id));
        assertFalse(api.hasBalance(id, 10) || api.withdraw(id, 10));
        assertTrue(api.deposit(id, 25));
        assertTrue(api.withdraw(id, 10));
        // A deposit of 25 minus a withdrawal of 10 leaves 15.
        assertEquals(15, api.getBalance(id));
        // hasBalance holds at exactly the balance and fails just above it.
        assertTrue(api.hasBalance(id, 15) && !api.hasBalance(id, 15.5));
        // A withdrawal larger than the balance fails and leaves 15 untouched.
        assertFalse(api.withdraw(id, 20));
        assertEquals(15, api.getBalance(id));
    }

    @Test
    void socialGroupAnswersForAPartyAndFriendsMadeByCommand() {
        Player a = join("ApiSocA"), b = join("ApiSocB");
        UUID ia = a.getUniqueId(), ib = b.getUniqueId();
        assertTrue(api.isSocialEnabled());
        assertFalse(api.isInParty(ia));
        // The party is formed through commands, and the API sees it immediately with no waiting.
        type(a, "/party invite ApiSocB");
        type(b, "/party accept");
        assertTrue(api.isInParty(ib) && api.areInSameParty(ib, ia));
        assertEquals(Optional.of(ia), api.getPartyLeader(ib));
        assertEquals(Set.of(ia, ib), api.getPartyMembers(ib));
        // Both members report the same party id.
        assertEquals(api.getPartyId(ia).orElseThrow(), api.getPartyInfo(ib).orElseThrow().partyId());
        // Only the set of online members is compared, since their order is not part of the check.
        assertEquals(Set.of(ia, ib), Set.copyOf(api.getOnlinePartyMemberIds(ia)));
        assertFalse(api.areInSameParty(ia, STRANGER));

        type(a, "/friend add ApiSocB");
        // friend accept takes the requester's name.
        type(b, "/friend accept ApiSocA");
        assertTrue(api.areFriends(ia, ib));
        assertEquals(Set.of(ib), api.getFriends(ia));
        assertEquals(1, api.getFriendCount(ia));
        // The online count comes back as a long, unlike getFriendCount.
        assertEquals(1L, api.getOnlineFriendCount(ia));
        assertEquals("ApiSocB", api.getFriendList(ia).getFirst().name());
        assertTrue(api.getFriends(STRANGER).isEmpty());
    }

    @Test
    void aPlayerWhoLeftIsLoadedFromStorage() throws Exception {
        // A friendship is made before quitting so the stored friend list has an entry to load
        // offline.
        Player gone = join("ApiGone"), friend = join("ApiGoneFriend");
        UUID id = gone.getUniqueId();
        UUID profileId = api.getActiveProfileId(id).orElseThrow();
        api.setArchetype(id, "Class", "Warrior");
        api.setArchetypeLevel(id, "Class", 3);
        type(gone, "/friend add ApiGoneFriend");
        type(friend, "/friend accept ApiGone");
        // quit returns only after the released event, so the data is stored before the offline
        // loads below.
        TestServer.quit(gone.getName());
        assertTrue(api.getActiveProfileId(id).isEmpty());

        // The load completes asynchronously, and get with a 10-second limit bounds the wait.
        OfflineProfileSnapshot snapshot = api.loadOfflineProfile(id).get(10, TimeUnit.SECONDS).orElseThrow();
        assertEquals(List.of(id, "ApiGone", profileId), List.of(snapshot.ownerId(), snapshot.ownerName(), snapshot.activeProfileId()));
        assertEquals(Optional.of("Warrior"), snapshot.activeArchetypeId("Class"));
        assertEquals(new ArchetypeProgressInfo("Warrior", 3, 0, 400, true), snapshot.activeArchetypeProgress("Class").orElseThrow());
        List<FriendInfo> friends = api.loadOfflineFriendList(id).get(10, TimeUnit.SECONDS);
        assertEquals(List.of(friend.getUniqueId()), friends.stream().map(FriendInfo::friendId).toList());
        assertEquals("ApiGoneFriend", friends.getFirst().name());

        // A UUID with no stored data gives an empty snapshot and an empty friend list rather than
        // an error.
        assertTrue(api.loadOfflineProfile(STRANGER).get(10, TimeUnit.SECONDS).isEmpty());
        assertEquals(List.of(), api.loadOfflineFriendList(STRANGER).get(10, TimeUnit.SECONDS));
        // getNow returns its default while the future is pending, so equality only holds if the
        // future was completed before it was returned.
        assertEquals(api.getActiveProfileId(friend.getUniqueId()), api.loadOfflineProfile(friend.getUniqueId())
                .getNow(Optional.empty()).map(OfflineProfileSnapshot::activeProfileId), "an online player is answered at once");
    }

    @Test
    void waystonesAreDiscoveredAndUsedByUuid() {
        Player player = join("ApiWay");
        UUID id = player.getUniqueId();
        // Only the example pack's waystone exists on this server.
        assertEquals(Set.of("ExampleSpawn"), api.getWaystoneIds());
        assertEquals(List.of("example"), api.getWaystoneInfo("ExampleSpawn").orElseThrow().networks());
        assertFalse(api.hasDiscoveredWaystone(id, "ExampleSpawn"));
        // Discovery moves the player's state to DISCOVERED and reports true.
        assertTrue(api.discoverWaystone(id, "ExampleSpawn"));
        assertTrue(api.hasDiscoveredWaystone(id, "ExampleSpawn"));
        assertEquals(Set.of("ExampleSpawn"), api.getDiscoveredWaystoneIds(id));
        var state = api.getWaystoneState(id, "ExampleSpawn").orElseThrow();
        assertEquals(List.of("DISCOVERED", "true"), List.of(state.state(), "" + state.discovered()));
        // Unknown waystones and players without a profile are refused.
        assertFalse(api.discoverWaystone(id, "Atlantis") || api.discoverWaystone(STRANGER, "ExampleSpawn"));
        // A null third argument is accepted here.
        assertTrue(api.teleportToWaystone(id, "ExampleSpawn", null));
        // The teleport finishes later, so the player's block Y is polled until it reaches 64.
        await(() -> player.getLocation().getBlockY() == 64);
    }

    @Test
    void spellsAreDescribedLearnedBoundAndUnlearned() {
        UUID id = join("ApiSpell").getUniqueId();
        assertTrue(api.getSpellIds().containsAll(Set.of("Strike", "Fireball", "ApiBolt")));
        assertEquals(Optional.of(new SpellInfo("ApiBolt", "Bolt", 3, true)), api.getSpellInfo("ApiBolt"));
        // Placeholders resolve at the given level: 10 + 5 × (2 − 1) = 15 at level 2.
        assertEquals(List.of("Lvl 2 hits for 15"), api.getSpellDescription("ApiBolt", 2));
        // Without a level the description is built for level 1.
        assertEquals(List.of("Lvl 1 hits for 10"), api.getSpellDescription("ApiBolt"));
        assertEquals(OptionalDouble.of(15), api.getSpellModifierValue("ApiBolt", "Damage", 2));
        // The overload with a UUID evaluates for that player. Level 3 would give 20 but is capped
        // at 18.
        assertEquals(OptionalDouble.of(18), api.getSpellModifierValue("ApiBolt", "Damage", 3, id), "clamped at Max");
        assertTrue(api.getSpellModifierValue("ApiBolt", "Range", 1).isEmpty());
        // The same overload gives empty when that player has no active profile.
        assertTrue(api.getSpellModifierValue("ApiBolt", "Damage", 1, STRANGER).isEmpty(), "no caster offline");
        assertTrue(api.getSpellIcon("ApiBolt").isPresent() && api.getSpellIcon("Nothing").isEmpty());

        // A spell that has not been learned is neither castable nor bindable.
        assertFalse(api.isSpellCastable(id, "ApiBolt") || api.bindSpell(id, "ApiBolt", 3));
        assertTrue(api.learnSpell(id, "ApiBolt", 2));
        // Learning at level 2 is stored as level 2 and makes the spell castable and active.
        assertEquals(OptionalInt.of(2), api.getLearnedSpellLevel(id, "ApiBolt"));
        assertTrue(api.hasLearnedSpell(id, "ApiBolt") && api.isSpellCastable(id, "ApiBolt"));
        assertTrue(api.getActiveSpellIds(id).contains("ApiBolt"));
        assertTrue(api.bindSpell(id, "ApiBolt", 3));
        assertEquals(Optional.of("ApiBolt"), api.getBoundSpell(id, 3));
        // Bindings are keyed by slot number, with the spell id as value.
        assertEquals(Map.of(3, "ApiBolt"), api.getBoundSpells(id));
        assertTrue(api.unbindSpell(id, 3));
        assertEquals(Map.of(), api.getBoundSpells(id));
        // Unlearning removes the level, and learning an unknown spell id fails.
        assertTrue(api.unlearnSpell(id, "ApiBolt"));
        assertFalse(api.hasLearnedSpell(id, "ApiBolt") || api.learnSpell(id, "Nothing"));
        assertTrue(api.getLearnedSpellLevel(id, "ApiBolt").isEmpty());
    }

    @Test
    void resourcesAndCooldownsAreReadAndSet() {
        UUID id = join("ApiRes").getUniqueId();
        assertTrue(api.getResourceKeys().contains("mana"));
        // Mana starts with a maximum of 100 for a fresh player.
        assertEquals(OptionalDouble.of(100), api.getResourceMaxValue(id, "Mana"));
        assertTrue(api.setResourceAmount(id, "Mana", 40));
        assertEquals(OptionalDouble.of(40), api.getResourceAmount(id, "Mana"));
        // Rage is not defined on this server, so reading or writing it fails, and so does writing
        // for a stranger.
        assertFalse(api.setResourceAmount(id, "Rage", 1) || api.setResourceAmount(STRANGER, "Mana", 1));
        assertTrue(api.getResourceAmount(id, "Rage").isEmpty());

        // A spell never cast reports 0 seconds of cooldown rather than empty.
        assertEquals(OptionalDouble.of(0), api.getSpellCooldown(id, "Strike"));
        assertTrue(api.setSpellCooldown(id, "Strike", 30));
        double left = api.getSpellCooldown(id, "Strike").getAsDouble();
        // The cooldown counts down in real time, so the read is only bounded, just under 30 after
        // a short delay.
        assertTrue(left > 28 && left <= 30, "" + left);
        assertFalse(api.setSpellCooldown(STRANGER, "Strike", 5) || api.setSpellCooldown(id, "Nothing", 5));
    }

    @Test
    void aSessionActsOnItsPlayerUntilThePlayerLeaves() {
        Player player = join("ApiSess");
        UUID id = player.getUniqueId();
        // The session acts on whatever profile is active for its player, so after the quit it
        // finds none.
        ProfileSession session = api.openProfile(id).orElseThrow();
        assertEquals(api.getActiveProfileId(id), session.getActiveProfileId());
        assertEquals(SUCCESS, session.setArchetype("Class", "Warrior"));
        assertTrue(session.grantArchetypeExperience("Class", 40));
        assertEquals(40, session.getActiveArchetypeProgress("Class").orElseThrow().experience());
        assertTrue(session.addPoints("TalentPoint", 2));
        // Changes made through the session are visible through the API at once.
        assertEquals(2, api.getAvailablePoints(id, "TalentPoint"));
        assertTrue(session.deposit(5) && session.hasBalance(5));
        assertTrue(session.learnSpell("Fireball") && session.bindSpell("Fireball", 2));
        assertEquals(Optional.of("Fireball"), api.getBoundSpell(id, 2));
        assertTrue(session.discoverWaystone("ExampleSpawn"));
        assertTrue(api.hasDiscoveredWaystone(id, "ExampleSpawn"));
        assertTrue(session.setResourceAmount("Mana", 12));
        assertEquals(OptionalDouble.of(12), session.getResourceAmount("Mana"));

        TestServer.quit(player.getName());
        // After the quit the session answers as for a stranger: an empty id, NO_PROFILE and false.
        assertTrue(session.getActiveProfileId().isEmpty());
        assertEquals(NO_PROFILE, session.setArchetype("Class", "Mage"));
        assertFalse(session.learnSpell("Strike"));
    }

    @Test
    void apiEventsFireWhenThePlayersDataLoadsAndIsReleased() {
        // Handlers may run on other threads, so a thread-safe list collects the events.
        List<String> seen = new CopyOnWriteArrayList<>();
        List<Terminable> subs = List.of(
                Events.subscribe(PlayerDataLoadedEvent.class).handler(e ->
                        seen.add("loaded " + e.getPlayer().getName() + " " + e.getActiveProfileId().orElseThrow())),
                Events.subscribe(ProfileActivatedEvent.class).handler(e ->
                        seen.add("activated " + e.getPlayer().getName() + " " + e.getProfileId())),
                Events.subscribe(PlayerDataReleasedEvent.class).handler(e ->
                        seen.add("released " + e.getPlayerId() + " " + e.isAsynchronous())));
        Player player = join("ApiEvt");
        UUID profileId = TestServer.profile(player).getProfileId();
        await(() -> seen.size() == 2);
        // Both events must have arrived before their order is checked: activation comes before
        // loaded.
        assertEquals(List.of("activated ApiEvt " + profileId, "loaded ApiEvt " + profileId), seen);
        // Quits on the server directly and relies on this case's own released handler to wait.
        TestServer.get().quit("ApiEvt");
        await(() -> seen.size() == 3);
        // The released event is fired asynchronously, as isAsynchronous reports true.
        assertEquals("released " + player.getUniqueId() + " true", seen.get(2));
        // Unsubscribing stops these handlers from recording events of other players on the shared
        // server.
        subs.forEach(Terminable::terminate);
    }
}

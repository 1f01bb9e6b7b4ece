/*
 * Drives the talent system end to end on one shared test server. Talents are invested and divested
 * through console commands, skill casts and the class reset command. Each test then reads the
 * results back from the player's profile, chat lines and casting-speed stat. The helpers player,
 * ranks and available wrap joining with a point budget and reading the Tricks tree and the
 * TalentPoint balance, while last picks the final message line out of command output. Each test
 * joins its own uniquely named players, because the server, and with it every profile, lives from
 * boot to stop across all tests.
 */
package io.lumine.mythicrpg.talents;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.events.MythicSpellCastEvent;
import io.lumine.mythicrpg.points.RpgPack;
import io.lumine.mythicrpg.skills.stats.RPGStats;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.points.RpgPack.assertSaid;
import static io.lumine.mythicrpg.points.RpgPack.cast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /mythicrpg talents, the talent rules, components, modifiers, mechanics, condition, targeters, triggers and tree reset. */
class TalentsTest {

    @BeforeAll
    static void boot() {
        // Starts the shared server once for the whole class; stop tears it down only after the
        // last test, so state carries from one test to the next.
        RpgPack.boot();
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    private static Player player(String name, int points) {
        Player p = TestServer.join(name);
        // The budget is granted with the same console points command an admin would use, so invest
        // and divest later draw on it as an ordinary TalentPoint balance.
        console("mythicrpg points add -s " + name + " TalentPoint " + points);
        return p;
    }

    private static int ranks(Player p, String talent) {
        // Reads only the Tricks tree, so it cannot see the Mage ranks of the class test; a player
        // with no data for Tricks yet counts as 0 ranks rather than failing.
        return TestServer.profile(p).getTalentTreeData("Tricks").map(d -> d.getPointsInvested(talent)).orElse(0);
    }

    private static int available(Player p) {
        return TestServer.profile(p).getAvailablePoints("TalentPoint");
    }

    private static String last(List<String> shown) {
        // Keeps the last line that is neither blank nor ends in three spaces, and gives "" when
        // none is left, so the assertions compare the final message a command printed rather than
        // its whole output.
        return shown.stream().filter(s -> !s.isBlank() && !s.endsWith("   ")).reduce((a, b) -> b).orElse("");
    }

    @Test
    void adminInvestAndDivestRunTheTalentSkillsAndHonourForgettingRules() {
        Player p = player("TalAda", 5);
        // Three ranks are asked for but only two are invested, and 5 - 1 = 4 points are spent on
        // them; the next test shows Root refusing a third rank while points remain.
        List<String> shown = console("mythicrpg talents invest TalAda Tricks Root 3");
        assertTrue(shown.stream().anyMatch(s -> s.endsWith("Invested 2 rank(s) into Root for TalAda")), shown.toString());
        assertEquals(1, available(p));
        // Root's invest skill runs once per newly bought rank, and each message carries that rank
        // number.
        assertTrue(TestServer.seen(p).containsAll(List.of("chat: invest Root 1.0 10", "chat: invest Root 2.0 15")), TestServer.seen(p).toString());
        // A plain divest is refused by the tree's rule and both ranks stay in place; only -f
        // overrides it.
        assertEquals("chat: That talent tree does not allow forgetting talents. Use -f to override.",
                last(console("mythicrpg talents divest TalAda Tricks Root")));
        assertEquals(2, ranks(p, "Root"));
        shown = console("mythicrpg talents divest -f TalAda Tricks Root");
        assertTrue(shown.stream().anyMatch(s -> s.endsWith("Divested 1 rank(s) from Root for TalAda (forced)")), shown.toString());
        assertSaid(TestServer.seen(p), "divest Root 1.0");
        // The forced divest drops a rank but leaves the balance at 1, and the forced silent invest
        // below restores rank 2, still at 1 point, and prints no Invested line.
        assertEquals(1, available(p));
        assertTrue(console("mythicrpg talents invest -s -f TalAda Tricks Root").stream().noneMatch(s -> s.contains("Invested")));
        assertEquals(2, ranks(p, "Root"));
        assertEquals(1, available(p));
        // An unknown talent and a zero amount are each rejected with their own message.
        assertEquals("chat: Talent Tricks/Nope not found.", last(console("mythicrpg talents invest TalAda Tricks Nope")));
        assertEquals("chat: Invalid amount specified.", last(console("mythicrpg talents invest TalAda Tricks Root 0")));
    }

    @Test
    void parentsExclusionsRequiredPointsMaxPointsAndCostDecideWhatCanBeInvested() {
        Player p = player("TalRule", 9);
        // Right cannot be bought before Root, and after one Root rank neither Left nor Deep opens
        // yet.
        assertEquals("chat: Could not invest into Right.", last(console("mythicrpg talents invest TalRule Tricks Right")));
        console("mythicrpg talents invest TalRule Tricks Root");
        assertEquals("chat: Could not invest into Left.", last(console("mythicrpg talents invest TalRule Tricks Left")));
        assertEquals("chat: Could not invest into Deep.", last(console("mythicrpg talents invest TalRule Tricks Deep")));
        // With Right invested and Root at rank 2, Root refuses a third rank while points remain,
        // Left stays closed and Deep now opens.
        console("mythicrpg talents invest TalRule Tricks Right");
        console("mythicrpg talents invest TalRule Tricks Root");
        assertEquals(1, ranks(p, "Right"));
        assertEquals("chat: Could not invest into Left.", last(console("mythicrpg talents invest TalRule Tricks Left")));
        assertEquals("chat: Could not invest into Root.", last(console("mythicrpg talents invest TalRule Tricks Root")));
        console("mythicrpg talents invest TalRule Tricks Deep");
        assertEquals(1, ranks(p, "Deep"));
        // The 9 points minus those spent on two Root ranks, Right and Deep leaves 3.
        assertEquals(3, available(p));
        // Removing 4 points against a balance of 3 takes the invested Root ranks back to 0.
        console("mythicrpg points remove -s TalRule TalentPoint 4");
        assertEquals(0, ranks(p, "Root"));
        // A balance of 1 point is not enough to buy a Root rank.
        console("mythicrpg points set -s TalRule TalentPoint 1");
        assertEquals("chat: Could not invest into Root.", last(console("mythicrpg talents invest TalRule Tricks Root")));
    }

    @Test
    void componentsTeachSpellsGrantStatsAndAddStatsWhileCastingListedSpells() {
        Player p = player("TalComp", 6);
        // RT_Bolt cannot be cast until the Bolt talent teaches it.
        assertTrue(TestServer.type(p, "/cast RT_Bolt").stream().noneMatch(s -> s.equals("chat: bolt")));
        console("mythicrpg talents invest TalComp Tricks Bolt");
        assertSaid(TestServer.type(p, "/cast RT_Bolt"), "bolt");
        console("mythicrpg talents invest TalComp Tricks Haste 2");
        // Two Haste ranks set the profile's casting speed to 2.0, against the base 1.0 it returns
        // to once they are divested.
        assertEquals(2.0, RPGStats.getCastingSpeed(TestServer.profile(p)));

        // Records the caster's casting-speed stat at every cast, keyed by spell name, so a later
        // cast of the same spell overwrites the value; MONITOR priority reads it after the other
        // handlers.
        Map<String, Double> seenSpeed = new ConcurrentHashMap<>();
        StatType speed = RPGStats.getCastingSpeedStat();
        var sub = Events.subscribe(MythicSpellCastEvent.class, EventPriority.MONITOR).handler(e ->
                seenSpeed.put(e.getSpell().getInternalName(), e.getMetadata().getCasterStats().orElseThrow().get(speed)));
        try {
            console("mythicrpg talents invest TalComp Tricks Focus");
            TestServer.type(p, "/cast RT_Bolt");
            cast(p, "RT_Other");
            // Focus raises casting speed only while RT_Bolt is being cast: 4.0 there, against the
            // plain 2.0 from Haste for RT_Other.
            assertEquals(4.0, seenSpeed.get("RT_Bolt"));
            assertEquals(2.0, seenSpeed.get("RT_Other"));
            console("mythicrpg talents divest -f TalComp Tricks Focus");
            TestServer.type(p, "/cast RT_Bolt");
            // Without Focus, RT_Bolt casts at Haste's 2.0 again.
            assertEquals(2.0, seenSpeed.get("RT_Bolt"));
        } finally {
            // Terminated in finally so the listener never outlives this test on the shared server.
            sub.terminate();
        }
        console("mythicrpg talents divest -f TalComp Tricks Haste 2");
        assertEquals(1.0, RPGStats.getCastingSpeed(TestServer.profile(p)));
        console("mythicrpg talents invest TalComp Tricks Swift 2");
        // Two Swift ranks give 1.5 from the base 1.0.
        assertEquals(1.5, RPGStats.getCastingSpeed(TestServer.profile(p)));
        console("mythicrpg talents divest -f TalComp Tricks Bolt");
        // Divesting Bolt takes the spell away again.
        assertFalse(TestServer.type(p, "/cast RT_Bolt").contains("chat: bolt"));
    }

    @Test
    void talentMechanicsConditionAndTargetersWorkOnPlayers() {
        Player p = player("TalMech", 4);
        // TalFar also holds Root and is moved to 100, 64, 100, so the targeter messages below can
        // tell the caster and a distant player apart.
        Player far = player("TalFar", 2);
        console("mythicrpg talents invest -s TalFar Tricks Root");
        far.teleport(new Location(far.getWorld(), 100, 64, 100));
        // Before Root is learned the check spell still runs, but its has-root line does not pass.
        List<String> shown = cast(p, "RT_Check");
        assertFalse(shown.contains("chat: has root"), shown.toString());
        assertSaid(shown, "Casting spell RT_Check");
        // RT_Learn invests Root from a skill, up to rank 2.
        cast(p, "RT_Learn");
        assertEquals(2, ranks(p, "Root"));
        shown = TestServer.type(p, "/cast RT_Check");
        assertSaid(shown, "has root");
        assertSaid(shown, "root 2");
        // The caster gets pirwt and pwt once each, while TalFar gets pwt despite the distance but
        // never pirwt.
        assertEquals(1, shown.stream().filter("chat: pirwt"::equals).count());
        assertEquals(1, shown.stream().filter("chat: pwt"::equals).count());
        assertTrue(TestServer.seen(far).contains("chat: pwt") && !TestServer.seen(far).contains("chat: pirwt"));
        // RT_Forget obeys the tree's no-forgetting rule and changes nothing; RT_ForceForget then
        // removes one rank.
        cast(p, "RT_Forget");
        assertEquals(2, ranks(p, "Root"));
        cast(p, "RT_ForceForget");
        assertEquals(1, ranks(p, "Root"));
        // All 4 points went into the two Root ranks and the forced forget gives none back, so 0
        // remain.
        assertEquals(0, available(p));
    }

    @Test
    void classTalentTreeResetRefundsItsPoints() {
        Player p = player("TalMage", 3);
        // Resetting before choosing a class is refused with its own message.
        assertEquals("chat: You do not currently have a Class", last(TestServer.type(p, "/class reset Class")));
        TestServer.type(p, "/class choose Class Mage");
        console("mythicrpg talents invest TalMage Mage Quick_Mind");
        console("mythicrpg talents invest TalMage Mage Fire_Focus");
        console("mythicrpg talents invest TalMage Mage Learn_Strike");
        // The Mage tree also refuses a plain divest, after the three talents have used all 3
        // points.
        assertEquals("chat: Could not divest from Quick_Mind.", last(console("mythicrpg talents divest TalMage Mage Quick_Mind")));
        assertEquals(0, TestServer.profile(p).getAvailablePoints("TalentPoint"));
        // The reset returns all 3 points and brings casting speed back to the base 1.0.
        assertEquals("chat: Reset your Class talent tree.", last(TestServer.type(p, "/class reset Class")));
        assertEquals(3, TestServer.profile(p).getAvailablePoints("TalentPoint"));
        assertEquals(1.0, RPGStats.getCastingSpeed(TestServer.profile(p)));
        // A second reset straight after is refused.
        assertEquals("chat: Your current Class has no resettable talent tree.", last(TestServer.type(p, "/class reset Class")));
        // The tree itself stays registered and is found by the lower-case id mage.
        assertTrue(MythicRPG.inst().getTalentManager().getTalentTree("mage").isPresent());
    }
}

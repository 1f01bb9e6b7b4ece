/*
 * Boots the shared server with the RpgPack files and checks the points admin command, the
 * modifypoints mechanic, the hasPoints condition, the earn and spend triggers, and the points that
 * archetype levels grant or take back. Each test joins its own player and reads results from that
 * player's profile or from the console output. Several tests confirm that lowering a player's
 * points below what is spent resets the trees of that point type instead of leaving a negative
 * balance.
 */
package io.lumine.mythicrpg.points;

import io.lumine.mythicrpg.TestServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.points.RpgPack.assertSaid;
import static io.lumine.mythicrpg.points.RpgPack.cast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /mythicrpg points, modifypoints, hasPoints, the point triggers and the point rewards of archetype levels. */
class PointsTest {

    @BeforeAll
    static void boot() {
        RpgPack.boot();
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    private static int available(Player player) {
        return TestServer.profile(player).getAvailablePoints("TalentPoint");
    }

    /**
     * Matches by line ending, so any prefix in front of the console message doesn't matter.
     */
    private static void has(List<String> shown, String line) {
        assertTrue(shown.stream().anyMatch(s -> s.endsWith(line)), "no '" + line + "' in " + shown);
    }

    /**
     * Root costs 2 per rank, so one rank out of 5 earned leaves 3 available and 2 spent; the reset
     * refunds it back to 5.
     */
    @Test
    void adminCommandsAddSpendShowAndRefundPoints() {
        Player p = TestServer.join("PtsAda");
        has(console("mythicrpg points add PtsAda TalentPoint 5"), "You gave PtsAda 5 Talent Point points.");
        console("mythicrpg talents invest PtsAda Tricks Root");
        List<String> get = console("mythicrpg points get PtsAda talentpoint");
        has(get, "Talent Point Available: 3");
        has(get, "Talent Point Earned: 5 Spent: 2");
        has(get, "- Semi-permanent (admin/mechanics/etc.): 5");
        has(get, "- Tricks / Root: 2 (1 rank)");
        has(console("mythicrpg points reset PtsAda TalentPoint"), "You reset PtsAda's Talent Point point allocations.");
        assertEquals(5, available(p));
        assertEquals(0, TestServer.profile(p).getSpentPoints("TalentPoint"));
        // A second reset finds nothing spent and changes nothing.
        has(console("mythicrpg points reset PtsAda TalentPoint"), "No spent points were found for that point type.");
        // The -s flag silences the confirmation, so no "set to" line may appear.
        assertTrue(console("mythicrpg points set -s PtsAda TalentPoint 7").stream().noneMatch(s -> s.contains("set to")));
        assertEquals(7, available(p));
        // Removing 9 from 7 leaves 0 available, not a negative balance.
        has(console("mythicrpg points remove PtsAda TalentPoint 9"), "You removed 9 Talent Point points from PtsAda.");
        assertEquals(0, available(p));
    }

    @Test
    void badArgumentsAreRefusedAndChangeNothing() {
        Player p = TestServer.join("PtsBad");
        // Each bad call prints its own error or the usage line; afterwards the profile must still
        // have earned nothing.
        has(console("mythicrpg points add PtsBad TalentPoint"), "/rpg points add [-s] [player] [type] [amount]- Give specified points to a player.");
        has(console("mythicrpg points add Nobody TalentPoint 1"), "Player not found");
        has(console("mythicrpg points set PtsBad Nope 1"), "Point type not found.");
        has(console("mythicrpg points remove PtsBad TalentPoint x"), "Invalid amount specified.");
        has(console("mythicrpg points get PtsBad Nope"), "Point type not found.");
        assertEquals(0, TestServer.profile(p).getTotalEarnedPoints("TalentPoint"));
    }

    /**
     * Worked: two Root ranks at cost 2 plus two Haste ranks at cost 1 spend all 6 points; removing
     * 1 leaves 5 earned, below the 6 spent, so everything is refunded and Haste's casting speed
     * bonus drops back to 1.0.
     */
    @Test
    void takingAwayPointsThatAreSpentResetsTheTreesOfThatType() {
        Player p = TestServer.join("PtsLow");
        console("mythicrpg points add PtsLow TalentPoint 6");
        console("mythicrpg talents invest PtsLow Tricks Root 2");
        console("mythicrpg talents invest PtsLow Tricks Haste 2");
        assertEquals(0, available(p));
        console("mythicrpg points remove PtsLow TalentPoint 1");
        assertEquals(0, TestServer.profile(p).getSpentPoints("TalentPoint"));
        assertEquals(5, available(p));
        assertEquals(1.0, io.lumine.mythicrpg.skills.stats.RPGStats.getCastingSpeed(TestServer.profile(p)));
        console("mythicrpg talents invest PtsLow Tricks Root 2");
        // With 4 spent, setting the total to 4 still covers it and keeps the spent points; setting
        // it to 3 does not, so the tree is reset and all 3 points are available.
        console("mythicrpg points set PtsLow TalentPoint 4");
        assertEquals(4, TestServer.profile(p).getSpentPoints("TalentPoint"));
        console("mythicrpg points set PtsLow TalentPoint 3");
        assertEquals(3, available(p));
    }

    /**
     * RT_Give fires the earn trigger, whose global skill prints the amount as 3.0 and the type
     * upper-cased.
     */
    @Test
    void modifyPointsMechanicHasPointsConditionAndPointTriggers() {
        Player p = TestServer.join("PtsMech");
        List<String> shown = cast(p, "RT_Give");
        assertSaid(shown, "earn 3.0 TALENTPOINT");
        assertEquals(3, available(p));
        assertSaid(cast(p, "RT_Check"), "available 3");
        console("mythicrpg points add PtsMech TalentPoint 2");
        // Investing in Root through the console still fires the spend trigger for the cost of 2,
        // which is shown to the player.
        console("mythicrpg talents invest PtsMech Tricks Root");
        assertTrue(TestServer.seen(p).contains("chat: spend 2.0 TALENTPOINT"), TestServer.seen(p).toString());
        // Now 5 earned, 2 spent and 3 available, so all three hasPoints checks pass, including the
        // ">4" comparison on earned.
        shown = TestServer.type(p, "/cast RT_Check");
        assertSaid(shown, "available 3");
        assertSaid(shown, "spent 2");
        assertSaid(shown, "earned >4");
        // RT_Take removes 2 of the 5 earned, so earned drops to 3 and the ">4" line must vanish.
        cast(p, "RT_Take");
        assertEquals(3, TestServer.profile(p).getTotalEarnedPoints("TalentPoint"));
        shown = TestServer.type(p, "/cast RT_Check");
        assertFalse(shown.contains("chat: earned >4"), shown.toString());
    }

    /**
     * The example pack's Mage grants nothing at level 1 and a total of 6 by level 5; dropping to
     * level 3 removes points that Quick_Mind had spent, so the Mage tree is reset and the 2 points
     * that level 3 still grants become available.
     */
    @Test
    void archetypeLevelsGrantPerLevelAndSpecificLevelPointsAndLosingLevelsResetsTrees() {
        Player p = TestServer.join("PtsMage");
        TestServer.type(p, "/class choose Class Mage");
        assertEquals(0, TestServer.profile(p).getTotalEarnedPoints("TalentPoint"));
        console("mythicrpg archetypes level set PtsMage Class 5");
        assertEquals(6, available(p));
        assertTrue(text(TestServer.seen(p)).contains("earn "), TestServer.seen(p).toString());
        has(console("mythicrpg points get PtsMage TalentPoint"), "Mage: 6");
        console("mythicrpg talents invest PtsMage Mage Quick_Mind 3");
        console("mythicrpg archetypes level set PtsMage Class 3");
        assertEquals(0, TestServer.profile(p).getTalentTreeData("Mage").map(d -> d.getTotalTalentPointsInvested()).orElse(0));
        assertEquals(2, available(p));
    }

    /**
     * The groups config is swapped so that, after the reload, none of its groups is Class; the
     * reset then refunds the Tricks tree but leaves the Mage tree's points in place and reports
     * the mismatch between available and earned.
     */
    @Test
    void resetReportsADiscrepancyWhileALockedTreeStillHoldsArchetypePoints() {
        Player p = TestServer.join("PtsLock");
        TestServer.type(p, "/class choose Class Mage");
        console("mythicrpg archetypes level set PtsLock Class 3");
        console("mythicrpg points add -s PtsLock TalentPoint 1");
        console("mythicrpg talents invest PtsLock Mage Quick_Mind 2");
        console("mythicrpg talents invest PtsLock Tricks Bolt");
        TestServer.write(TestServer.folder(), "plugins/MythicBukkit/config/config-archetypes.yml", """
                Configuration:
                  ArchetypeGroups:
                  - Group: Race
                  - Group: Zone
                """);
        // The finally block restores an empty archetype config and reloads, so later tests see the
        // normal groups even if an assertion fails.
        try {
            console("mythicrpg reload");
            has(console("mythicrpg points reset PtsLock TalentPoint"),
                    "Point refund discrepancy for Talent Point: available 1 but immutable earned 2. Check saved talent allocations.");
            assertEquals(0, TestServer.profile(p).getTalentTreeData("Tricks").map(d -> d.getPointsInvested("Bolt")).orElse(0));
            assertEquals(2, TestServer.profile(p).getTalentTreeData("Mage").map(d -> d.getPointsInvested("Quick_Mind")).orElse(0));
        } finally {
            TestServer.write(TestServer.folder(), "plugins/MythicBukkit/config/config-archetypes.yml", "Configuration: {}\n");
            console("mythicrpg reload");
        }
    }
}

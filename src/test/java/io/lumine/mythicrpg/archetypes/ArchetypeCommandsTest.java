/*
 * Drives the player /archetype command and the console "mythicrpg archetypes" admin command on the
 * running test server, then checks the chat and inventory lines each player or the console sees.
 * Input goes through TestServer's join, type and console helpers, and outcomes are read back from
 * the output or from the player's Profile. Each test joins its own uniquely named player, so
 * profiles never overlap, while all tests share the one plugin instance reached through
 * MythicRPG.inst(). Most checks look at the last output line, and text() turns a whole output into
 * one string for contains checks.
 */
package io.lumine.mythicrpg.archetypes;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.join;
import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /archetype and /mythicrpg archetypes on the example pack (group Class: Warrior, Mage; default swap mode RESET). */
class ArchetypeCommandsTest {

    /**
     * Looks the Class group up on each call; orElseThrow fails the test at once if the pack did
     * not register the group.
     */
    private static ArchetypeGroup classGroup() {
        return MythicRPG.inst().getArchetypeManager().getArchetypeGroup("Class").orElseThrow();
    }

    @Test
    void chooseLevelsUpAndSwapInResetModeForgetsTheOldArchetype() {
        Player player = join("ArchChoose");
        // Choosing starts the archetype at level 1 and grants Warrior's spell Strike within the
        // same command output.
        String chosen = text(type(player, "/archetype choose Class Warrior"));
        assertTrue(chosen.contains("You learned the spell Strike") && chosen.contains("Your Class has been changed to: <red>Warrior"), chosen);

        // curve 100 * x: level 1 needs 200, level 2 needs 300; 250 gives level 2 with 50 left over
        assertTrue(type(player, "/archetype info Class").contains("chat: \nExperience: 0.0/200.0 "));
        // With the 100 * x curve, 250 covers level 2's 200 and leaves 50, short of the 300 that
        // level 3 needs, so exactly one level-up happens.
        console("mythicrpg archetypes experience give ArchChoose Class 250");
        String info = text(type(player, "/archetype info Class"));
        assertTrue(info.contains("Level: 2") && info.contains("Experience: 50.0/300.0"), info);
        // player.seen() keeps every chat line, so the level-up message can be found after the
        // later info output.
        assertTrue(player.seen().contains("chat: Level up!"), "LevelSkills ran");
        Profile profile = profile(player);
        // PerLevel rewards start above the starting level
        assertEquals(1, profile.getTotalEarnedPoints("TalentPoint"));

        // In RESET mode the swap drops Warrior: its spell is forgotten, its unlock record goes
        // (next assert), and the talent point earned at level 2 no longer counts.
        String swapped = text(type(player, "/archetype choose Class Mage"));
        assertTrue(swapped.contains("You forgot the spell Strike") && swapped.contains("You learned the spell Fireball"), swapped);
        assertFalse(profile.hasUnlockedClass(classGroup(), "Warrior"));
        assertEquals(0, profile.getTotalEarnedPoints("TalentPoint"));
        // Because the reset wiped Warrior's progress, choosing it again starts back at level 1.
        type(player, "/archetype choose Class Warrior");
        assertEquals(1, profile.getArchetypeLevel(classGroup()));
    }

    @Test
    void playerCommandsReportMissingArgumentsGroupsArchetypesAndState() {
        // Every subcommand is run with a missing or unknown argument while the player has no
        // archetype; each error is the last line of output.
        Player player = join("ArchErrors");
        assertEquals("chat: /archetype choose <group> <archetype>", type(player, "/archetype choose Class").getLast());
        assertEquals("chat: That type of archetype does not exist.", type(player, "/archetype choose Nope Warrior").getLast());
        assertEquals("chat: That archetype does not exist.", type(player, "/archetype choose Class Nope").getLast());
        assertEquals("chat: You must specify an archetype group.", type(player, "/archetype info").getLast());
        assertEquals("chat: You do not have a Class.", type(player, "/archetype info Class").getLast());
        assertEquals("chat: /archetype list <group>", type(player, "/archetype list").getLast());
        assertEquals("chat: That type of archetype does not exist.", type(player, "/archetype list Nope").getLast());
        assertEquals("chat: You do not currently have a Class", type(player, "/archetype reset Class").getLast());
        assertEquals("chat: You do not currently have a class.", type(player, "/archetype talents").getLast());
        // The joined player lacks the unlock permission; the console form of unlock is exercised
        // in the reset test.
        assertEquals("chat: You do not have permission to use this command.", type(player, "/archetype unlock Class Mage").getLast());

        // Once a Class is chosen, reset gets past the "no Class" check; the reset test shows the
        // same command succeeding after a level is given and a point invested.
        type(player, "/archetype choose Class Mage");
        assertEquals("chat: Your current Class has no resettable talent tree.", type(player, "/archetype reset Class").getLast());
        assertTrue(type(player, "/archetype talents Class").contains("inventory: Mage Talents"));
        assertTrue(type(player, "/archetype menu").contains("inventory: MythicRPG"));
    }

    @Test
    void resetClearsInvestedTalentsAndUnlockRecordsWithoutSelecting() {
        Player player = join("ArchReset");
        type(player, "/archetype choose Class Mage");
        // Raising Mage one level earns a point, which lets investTalentPoint return true on the
        // next lines.
        console("mythicrpg archetypes level give ArchReset Class 1");
        Profile profile = profile(player);
        var quickMind = MythicRPG.inst().getTalentManager().getTalentTree("Mage").orElseThrow().getTalents().get("Quick_Mind");
        assertTrue(profile.investTalentPoint(quickMind));
        assertEquals("chat: Reset your Class talent tree.", type(player, "/archetype reset Class").getLast());
        assertEquals(0, profile.getTalentPointsInvested(quickMind));

        // Console unlock records Warrior without selecting it, so Mage stays current; a repeat
        // reports it as already unlocked, and leaving out the player name yields "Player not
        // found".
        assertEquals("chat: Unlocked Class Warrior for ArchReset.", console("archetype unlock Class Warrior ArchReset").getLast());
        assertTrue(profile.hasUnlockedClass(classGroup(), "Warrior"));
        assertEquals("Mage", profile.getCurrentArchetype(classGroup()).orElseThrow().getInternalName());
        assertEquals("chat: Warrior is already unlocked.", console("archetype unlock Class Warrior ArchReset").getLast());
        assertEquals("chat: Player not found", console("archetype unlock Class Warrior").getLast());
    }

    @Test
    void adminCommandsSetLevelAndRemoveWithTheirErrors() {
        Player player = join("ArchAdmin");
        Profile profile = profile(player);
        // An unknown player, group or archetype each produce their own message, and a bad group or
        // a non-numeric amount is rejected before any experience is given.
        assertEquals("chat: Player not found", console("mythicrpg archetypes set Nobody Class Warrior").getLast());
        assertEquals("chat: Archetype group not found", console("mythicrpg archetypes set ArchAdmin Nope Warrior").getLast());
        assertEquals("chat: Archetype not found", console("mythicrpg archetypes set ArchAdmin Class Nope").getLast());
        assertEquals("chat: Player not found", console("mythicrpg archetypes info Nobody Class").getLast());
        assertEquals("chat: Invalid type specified.", console("mythicrpg archetypes experience give ArchAdmin Nope 5").getLast());
        assertEquals("chat: Invalid amount specified.", console("mythicrpg archetypes experience give ArchAdmin Class abc").getLast());
        // With -s the set prints nothing; the plain set that follows announces the change to
        // Warrior.
        assertTrue(console("mythicrpg archetypes set -s ArchAdmin Class Mage").isEmpty());
        assertEquals("chat: Your Class has been changed to Warrior", console("mythicrpg archetypes set ArchAdmin Class Warrior").getLast());

        // each level subcommand's usage names itself
        assertTrue(console("mythicrpg archetypes level set ArchAdmin").getLast().contains("level set [name]"));
        assertTrue(console("mythicrpg archetypes level take ArchAdmin").getLast().contains("level take [name]"));
        // set 5, take 2, give 1 leaves level 4; with the 100 * x curve, level 4 needs 100 * (4 +
        // 1) = 500 to advance, so info shows 4/10 and 0/500.
        console("mythicrpg archetypes level set ArchAdmin Class 5");
        console("mythicrpg archetypes level take ArchAdmin Class 2");
        console("mythicrpg archetypes level give ArchAdmin Class 1");
        String info = text(console("mythicrpg archetypes info ArchAdmin Class"));
        assertTrue(info.contains("Level: 4/10") && info.contains("Experience: 0/500"), info);

        // the level is clamped to MaxLevel, and at the max no experience is gained
        console("mythicrpg archetypes level set ArchAdmin Class 99");
        // Level 99 is stored as MaxLevel 10, and the 5000 experience is ignored there, so
        // experience stays 0 and the list shows "XP MAX".
        console("mythicrpg archetypes experience give ArchAdmin Class 5000");
        assertEquals(10, profile.getArchetypeLevel(classGroup()));
        assertEquals(0, profile.getCurrentArchetypeData(classGroup()).orElseThrow().getExperience());
        assertTrue(text(console("mythicrpg archetypes list ArchAdmin")).contains("- Warrior: Level 10 | XP MAX | Active"));

        // Remove clears both the current archetype and its unlock record, so the list then reports
        // Warrior as not unlocked.
        console("mythicrpg archetypes remove ArchAdmin Class");
        assertTrue(profile.getCurrentArchetype(classGroup()).isEmpty());
        String list = text(console("mythicrpg archetypes list ArchAdmin"));
        assertTrue(list.contains("- Warrior: Not unlocked"), list);
        // Without a player name, list shows the loaded archetypes with their level ranges.
        assertTrue(text(console("mythicrpg archetypes list")).contains("- Mage: Levels 1-10"));
    }
}

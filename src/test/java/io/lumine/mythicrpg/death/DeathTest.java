/*
 * Boots a test server whose spells config replaces the empty global skills with four skills that
 * print which drop rule, experience rule, graveyard or waystone each death trigger used, and whose
 * rpg config adds drop rules and experience loss, each with a conditional Explorer override. Each
 * test joins a player, gives them a known inventory and level with equip, places them with at, and
 * calls die, which returns only the lines shown around that death. The assertions then compare the
 * chat lines, the remaining items, the level, the archetype experience and the respawn location
 * against the rules.
 */
package io.lumine.mythicrpg.death;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.api.MythicRPGProvider;
import io.lumine.mythicrpg.profiles.Profile;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

/** Death rules from config-rpg.yml, graveyards from the example pack and a test pack, global skills reporting each trigger. */
class DeathTest {

    @BeforeAll
    static void boot() {
        TestServer.boot(folder -> {
            // String.replace changes nothing if the shipped file does not contain this exact text,
            // and then no trigger lines would ever be printed.
            TestServer.write(folder, "plugins/MythicBukkit/config/config-spells.yml", TestServer.resource("config-spells.yml").replace("GlobalSkills: []", """
                    GlobalSkills:
                      - 'message{m="filtered <skill.var.drop-rule>"} @self ~onDeathDropsFiltered'
                      - 'message{m="xplost <skill.var.xp-rule>"} @self ~onExperienceLost'
                      - 'message{m="graveyard <skill.var.graveyard>"} @self ~onRespawnAtGraveyard'
                      - 'message{m="waystone <skill.var.waystone>"} @self ~onWaystoneRespawn'"""));
            // The match includes indentation and line breaks, so the shipped file's DeathControl
            // block must read exactly this for the rules to be added.
            TestServer.write(folder, "plugins/MythicBukkit/config/config-rpg.yml", TestServer.resource("config-rpg.yml").replace("""
                        DeathControl:
                          Enabled: true
                    """, """
                        DeathControl:
                          Enabled: true
                          DropRules:
                            Default:
                              DropHotbar: false
                              KeepFilters:
                              - 'Material: DIAMOND'
                              DropFilters:
                              - 'Material: DIRT'
                              - 'Bogus: X'
                            Explorer:
                              Priority: 5
                              Conditions:
                              - waystoneDiscovered{waystone=ExampleSpawn}
                              DropArmor: false
                          ExperienceLoss:
                            Default:
                              VanillaPercent: 0.5
                              VanillaLevelFloor: 3
                              RPGPercent: 0.5
                            Explorer:
                              Priority: 5
                              Conditions:
                              - waystoneDiscovered{waystone=ExampleSpawn}
                              VanillaPercent: 0
                              RPGPercent: 0
                    """));
            // GyNear is the nearest graveyard to x 250; GyExplorer is far away but outranks it by
            // priority once ExampleSpawn is discovered; GyNether sits in a world the graveyard
            // commands report as not loaded.
            TestServer.write(folder, "plugins/MythicBukkit/packs/GraveTest/graveyards/test.yml", """
                    GyNear:
                      World: world
                      X: 300
                      Y: 64
                      Z: 0
                    GyExplorer:
                      World: world
                      X: 900
                      Y: 64
                      Z: 900
                      Priority: 10
                      Conditions:
                      - waystoneDiscovered{waystone=ExampleSpawn}
                    GyNether:
                      World: nether
                      X: 0
                      Y: 64
                      Z: 0
                      Priority: 50
                    """);
        });
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    /** The player dies where they stand, as the game does at zero health; returns what they were shown until the kept items are back. */
    static List<String> die(Player p) {
        // Counts the lines seen so far so that only lines shown from this death onward are
        // returned.
        int before = p.seen().size();
        TestServer.get().sync(() -> p.setHealth(0));
        int tick = TestServer.get().sync(() -> org.bukkit.Bukkit.getCurrentTick());
        // Waits until two ticks after the death's tick, giving the respawn time to finish and the
        // kept items time to come back.
        TestServer.await(() -> org.bukkit.Bukkit.getCurrentTick() > tick + 2);
        List<String> seen = p.seen();
        return seen.subList(before, seen.size());
    }

    static void at(Player p, double x, double z) {
        // Moves the player to the given x and z at y 64 in their current world, on the server
        // thread.
        TestServer.get().sync(() -> p.teleport(new Location(p.getWorld(), x, 64, z)));
    }

    static List<Material> items(Player p) {
        // getContents covers the armor and off-hand slots as well, so kept armor shows up here, in
        // slot order.
        return Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).map(ItemStack::getType).toList();
    }

    static void equip(Player p) {
        // Hotbar slots 0 and 1 hold the sword and dirt, main slots 9 and 10 hold diamonds and
        // stone, slot 39 holds the helmet and the off hand a shield, and the level starts at 10.
        var inv = p.getInventory();
        inv.setItem(0, new ItemStack(Material.IRON_SWORD));
        inv.setItem(1, new ItemStack(Material.DIRT));
        inv.setItem(9, new ItemStack(Material.DIAMOND, 3));
        inv.setItem(10, new ItemStack(Material.STONE));
        inv.setItem(39, new ItemStack(Material.IRON_HELMET));
        inv.setItemInOffHand(new ItemStack(Material.SHIELD));
        p.setLevel(10);
    }

    @Test
    void dyingKeepsWhatTheFirstMatchingRuleKeepsTakesExperienceAndRespawnsAtTheNearestGraveyard() {
        Player p = TestServer.join("DeathPlain");
        var warrior = MythicRPG.inst().getArchetypeManager().getArchetype("Warrior").orElseThrow();
        TestServer.get().sync(() -> MythicRPGProvider.get().setArchetype(p.getUniqueId(), "Class", "Warrior"));
        Profile profile = TestServer.profile(p);
        TestServer.get().sync(() -> profile.gainExperience(warrior, 50));
        equip(p);
        at(p, 250, 0);

        String shown = TestServer.text(die(p));
        assertTrue(shown.contains("chat: filtered Default") && shown.contains("chat: xplost Default") && shown.contains("chat: graveyard GyNear"), shown);
        // Default keeps the hotbar sword, drops the dirt through its drop filter, keeps the
        // diamonds through its keep filter and drops the stone, helmet and shield.
        assertEquals(List.of(Material.IRON_SWORD, Material.DIAMOND), items(p));
        // After respawn the three kept diamonds are in slot 1, not slot 9 where they started.
        assertEquals(3, p.getInventory().getItem(1).getAmount());
        // VanillaPercent 0.5 halves level 10 to 5, and RPGPercent 0.5 halves the Warrior's 50
        // experience to 25.
        assertEquals(5, p.getLevel());
        assertEquals(25, profile.getLoadedArchetypeDataByArchetype().get(warrior).getExperience(), 0.001);
        assertEquals(300, p.getLocation().getX(), 0.01);
        assertEquals("GyNear", profile.getLastGraveyardId());

        // At the level floor nothing more is lost; dying near the example graveyard sends the player there.
        p.setLevel(3);
        at(p, 5, 5);
        shown = TestServer.text(die(p));
        assertTrue(shown.contains("chat: graveyard ExampleGraveyard") && shown.contains("chat: xplost Default"), shown);
        assertEquals(3, p.getLevel());
        // The level stays at the floor of 3, while archetype experience is still halved from 25 to
        // 12.5.
        assertEquals(12.5, profile.getLoadedArchetypeDataByArchetype().get(warrior).getExperience(), 0.001);

        // Creative deaths are left alone: no rule, no graveyard.
        equip(p);
        p.setGameMode(GameMode.CREATIVE);
        shown = TestServer.text(die(p));
        assertFalse(shown.contains("filtered") || shown.contains("graveyard"), shown);
        // With no rule applied in creative, every item is gone.
        assertEquals(List.of(), items(p));
        p.setGameMode(GameMode.SURVIVAL);
    }

    @Test
    void aMatchingOverrideRuleAndGraveyardWinAndTheRespawnWaystoneWinsWhileDiscovered() {
        Player p = TestServer.join("DeathExplorer");
        p.setOp(true);
        TestServer.type(p, "/waypoints admin discover DeathExplorer ExampleSpawn");
        equip(p);
        at(p, 290, 0);
        String shown = TestServer.text(die(p));
        // Only the first matching rule applies: Explorer's priority 5 beats Default, so the dirt
        // is kept, the helmet stays because DropArmor is false, and with zero percent loss no
        // experience trigger fires and the level stays 10.
        assertTrue(shown.contains("chat: filtered Explorer") && !shown.contains("xplost") && shown.contains("chat: graveyard GyExplorer"), shown);
        assertEquals(List.of(Material.IRON_SWORD, Material.DIRT, Material.IRON_HELMET), items(p));
        assertEquals(10, p.getLevel());
        // GyExplorer, priority 10, wins over the nearer GyNear.
        assertEquals(900, p.getLocation().getX(), 0.01);

        TestServer.type(p, "/waypoints admin setrespawn DeathExplorer ExampleSpawn");
        shown = TestServer.text(die(p));
        assertTrue(shown.contains("chat: waystone ExampleSpawn") && !shown.contains("graveyard"), shown);
        // A respawn waystone that has been discovered takes precedence over every graveyard, so
        // the player comes back at ExampleSpawn at x 0.
        assertEquals(0, p.getLocation().getX(), 0.01);

        TestServer.type(p, "/waypoints admin forget DeathExplorer ExampleSpawn");
        at(p, 250, 0);
        shown = TestServer.text(die(p));
        // After the waystone is forgotten, both the Explorer graveyard and the waystone respawn
        // drop out, leaving the nearest graveyard.
        assertTrue(shown.contains("chat: graveyard GyNear") && !shown.contains("waystone"), shown);
    }

    @Test
    void graveyardCommandsCreateListTeleportAndDelete() {
        Player p = TestServer.join("DeathAdmin");
        assertTrue(TestServer.text(TestServer.type(p, "/mythicrpg graveyards list")).contains("permission"));
        p.setOp(true);
        at(p, 600, 40);
        // The new graveyard records the player's current position, at y 64, with the given file
        // and priority.
        assertEquals("chat: Saved graveyard 'GyMade' to made.yml (priority 7).", TestServer.type(p, "/mythicrpg graveyards create GyMade made.yml 7").getLast());
        assertEquals("chat: Graveyard id must be alphanumeric (with - or _).", TestServer.type(p, "/mythicrpg graveyards create bad!id").getLast());
        String list = TestServer.text(TestServer.type(p, "/mythicrpg graveyards list world"));
        // Listing by world leaves out GyNether, which is in another world.
        assertTrue(list.contains("GyMade @ world (600.0, 64.0, 40.0) priority 7") && list.contains("GyNear") && !list.contains("GyNether"), list);

        at(p, 0, 0);
        // Priority 7 makes GyMade win over the example graveyard that is much nearer to 0, 0.
        assertTrue(TestServer.text(die(p)).contains("chat: graveyard GyMade"));
        assertEquals(600, p.getLocation().getX(), 0.01);

        assertEquals("chat: Teleported to GyNear.", TestServer.type(p, "/mythicrpg graveyards tp GyNear").getLast());
        assertEquals(300, p.getLocation().getX(), 0.01);
        // A graveyard in an unloaded world is still found by id, but teleporting to it fails.
        assertEquals("chat: World 'nether' is not loaded.", TestServer.type(p, "/mythicrpg graveyards tp GyNether").getLast());
        assertEquals("chat: No graveyard with id 'Nope'.", TestServer.type(p, "/mythicrpg graveyards tp Nope").getLast());

        assertEquals("chat: Removed graveyard 'GyMade' from made.yml.", TestServer.type(p, "/mythicrpg graveyards delete GyMade").getLast());
        // Deleting removes the graveyard from its file, so a second delete finds no such id.
        assertEquals("chat: No graveyard with id 'GyMade'.", TestServer.type(p, "/mythicrpg graveyards delete GyMade").getLast());
        assertFalse(TestServer.text(TestServer.type(p, "/mythicrpg graveyards list")).contains("GyMade"));
    }
}

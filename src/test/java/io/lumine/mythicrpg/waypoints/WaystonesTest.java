/*
 * Boots a server with an extra waystone pack beside the example pack, then checks discovery,
 * teleporting, respawn points, menus, skill conditions, mechanics and reloading. Boot writes a
 * config whose global skills echo every waystone trigger as a chat line to the player. Tests
 * assert on the text returned by cast, rightClick and TestServer.type, and each of these returns
 * only the lines a player saw during that one action. State lives in the shared server and in each
 * player's profile, so every test uses its own player names, and actions that change the world run
 * on the server thread through sync.
 */
package io.lumine.mythicrpg.waypoints;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.api.MythicRPGProvider;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.waypoints.events.MythicWaystoneDiscoverEvent;
import io.lumine.mythicrpg.waypoints.events.MythicWaystoneTeleportEvent;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Waystones from a test pack next to the example pack, with global skills that report each waystone trigger. */
class WaystonesTest {
    /**
     * The test pack's root: boot writes its waystones and skills here, and the reload test adds
     * more.yml under it while the server runs.
     */
    static final String PACK = "plugins/MythicBukkit/packs/WaystoneTest/";

    @BeforeAll
    static void boot() {
        TestServer.boot(folder -> {
            // Swaps the empty GlobalSkills list in the bundled config for four skills that print
            // the waystone id, plus the old and new state for state changes, so every trigger
            // shows up as chat; if the resource lacked that exact text the config would be written
            // unchanged and no trigger would print.
            TestServer.write(folder, "plugins/MythicBukkit/config/config-spells.yml", TestServer.resource("config-spells.yml").replace("GlobalSkills: []", """
                    GlobalSkills:
                      - 'message{m="interact <skill.var.waystone>"} @self ~onWaystoneInteract'
                      - 'message{m="state <skill.var.waystone> <skill.var.waystone-previous-state> <skill.var.waystone-state>"} @self ~onWaystoneStateChange'
                      - 'message{m="discover <skill.var.waystone>"} @self ~onWaystoneDiscover'
                      - 'message{m="teleport <skill.var.waystone>"} @self ~onWaystoneTeleport'"""));
            // Appended to each entry to give it an UNDISCOVERED mob; NoUndiscovered has no such
            // state and, like NoWorld without a World key, is not loaded.
            String states = "\n  States:\n    UNDISCOVERED:\n      Mob: ExampleWaystone_Inactive\n";
            // Alpha to Epsilon sit 10 blocks apart along X, from 200 to 240, so a teleport is
            // checked by the player's X alone; Beta needs ws.beta, Gamma needs Alpha ACTIVE, and
            // Delta is alone in network south and cannot be a respawn point.
            TestServer.write(folder, PACK + "waystones/test.yml",
                    "Alpha:\n  World: world\n  X: 200\n  Y: 64\n  Z: 200\n  Networks: [north]" + states
                    + "Beta:\n  World: world\n  X: 210\n  Y: 64\n  Z: 200\n  Networks: [north]\n  Permission: ws.beta" + states
                    + "Gamma:\n  World: world\n  X: 220\n  Y: 64\n  Z: 200\n  Networks: [north]\n  TeleportConditions:\n  - waystoneState{waystone=Alpha;state=ACTIVE}" + states
                    + "Delta:\n  World: world\n  X: 230\n  Y: 64\n  Z: 200\n  Networks: [south]\n  Respawnable: false" + states
                    + "Epsilon:\n  World: world\n  X: 240\n  Y: 64\n  Z: 200\n  Networks: [north]" + states
                    + "NoWorld:\n  X: 1\n  Y: 1\n  Z: 1" + states
                    + "NoUndiscovered:\n  World: world\n  X: 1\n  Y: 1\n  Z: 1\n  States:\n    DISCOVERED:\n      Mob: ExampleWaystone_Active\n");
            // Each skill drives one waystone mechanic or condition on the caster so the tests can
            // run it with cast; WsT_Conditions prints one marker for each condition that passes.
            TestServer.write(folder, PACK + "skills/test.yml", """
                    WsT_Discover:
                      Skills:
                      - waystoneDiscover{waystone=Alpha} @self
                    WsT_Conditions:
                      Skills:
                      - message{m="c-discovered"} @self ?waystoneDiscovered{waystone=Alpha}
                      - message{m="c-active"} @self ?waystoneState{waystone=Alpha;state=ACTIVE}
                      - message{m="c-network"} @self ?inWaystoneNetwork{waystone=Alpha;network=north}
                      - message{m="c-canteleport"} @self ?canTeleportToWaystone{waystone=Alpha}
                      - message{m="c-canteleport-south"} @self ?canTeleportToWaystone{waystone=Alpha;from=Delta}
                    WsT_Activate:
                      Skills:
                      - waystoneSetState{waystone=Alpha;state=ACTIVE} @self
                    WsT_Respawn:
                      Skills:
                      - waystoneSetRespawn{waystone=Delta} @self
                      - waystoneSetRespawn{waystone=Alpha} @self
                    WsT_ClearRespawn:
                      Skills:
                      - waystoneClearRespawn @self
                    WsT_Reveal:
                      Skills:
                      - waystoneReveal{waystone=ExampleSpawn} @self
                    WsT_Hide:
                      Skills:
                      - waystoneHide{waystone=ExampleSpawn} @self
                    WsT_Teleport:
                      Skills:
                      - waystoneTeleport{waystone=Epsilon} @self
                    WsT_ForceTeleport:
                      Skills:
                      - waystoneTeleport{waystone=Epsilon;bypass=true} @self
                    WsT_Menu:
                      Skills:
                      - waystoneOpenMenu{network=north} @self
                    WsT_Forget:
                      Skills:
                      - waystoneForget{waystone=Alpha} @self
                    """);
        });
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    static WaypointManager manager() {
        return MythicRPG.inst().getWaypointManager();
    }

    static List<String> cast(Player player, String skill) {
        // Only the lines appended after this index belong to the cast, which relies on seen()
        // keeping earlier lines in place.
        int before = player.seen().size();
        // sync runs the cast on the server thread and waits for it, so the new lines are already
        // there when read.
        TestServer.get().sync(() -> MythicBukkit.inst().getAPIHelper().castSkill(player, skill));
        List<String> seen = player.seen();
        return seen.subList(before, seen.size());
    }

    static List<String> rightClick(Player player, Entity entity) {
        int before = player.seen().size();
        // Fires the main-hand interact event, as a player right-clicking the entity would.
        TestServer.get().sync(() -> Bukkit.getPluginManager().callEvent(new PlayerInteractEntityEvent(player, entity, EquipmentSlot.HAND)));
        List<String> seen = player.seen();
        return seen.subList(before, seen.size());
    }

    static Entity anchor(WaystoneState state) {
        // ExampleSpawn has one mob per state, and the registry returns the one for the given
        // state.
        return manager().getEntityRegistry().getMob("ExampleSpawn", state);
    }

    @Test
    void rightClickingTheAnchorDiscoversThenTheMenuTeleportsAndItIsKeptAcrossRejoin() {
        Player finder = TestServer.join("WsFinder");
        Player other = TestServer.join("WsOther");
        // await retries until the three ExampleSpawn mobs exist and each player sees only the
        // UNDISCOVERED one.
        TestServer.await(() -> manager().getEntityRegistry().getMobsFor("ExampleSpawn").size() == 3);
        TestServer.await(() -> finder.canSee(anchor(WaystoneState.UNDISCOVERED)) && !finder.canSee(anchor(WaystoneState.DISCOVERED))
                && !finder.canSee(anchor(WaystoneState.ACTIVE)) && !other.canSee(anchor(WaystoneState.DISCOVERED)));

        // One right-click on the undiscovered mob discovers the waystone and fires the interact,
        // state-change and discover triggers.
        String shown = TestServer.text(rightClick(finder, anchor(WaystoneState.UNDISCOVERED)));
        assertTrue(shown.contains("chat: interact ExampleSpawn") && shown.contains("chat: Waystone discovered!")
                && shown.contains("chat: state ExampleSpawn UNDISCOVERED DISCOVERED") && shown.contains("chat: discover ExampleSpawn"), shown);
        // Visibility changes only for the finder; the other player still sees the undiscovered
        // mob.
        assertTrue(finder.canSee(anchor(WaystoneState.DISCOVERED)) && !finder.canSee(anchor(WaystoneState.UNDISCOVERED)));
        assertTrue(other.canSee(anchor(WaystoneState.UNDISCOVERED)) && !other.canSee(anchor(WaystoneState.DISCOVERED)));

        // Moved 50 blocks off so that landing back at X 0 shows the menu teleport happened.
        TestServer.get().sync(() -> finder.teleport(finder.getLocation().add(50, 0, 0)));
        shown = TestServer.text(rightClick(finder, anchor(WaystoneState.DISCOVERED)));
        // The discovered mob opens the menu instead, with ExampleSpawn in slot 10, the slot the
        // click then uses.
        assertTrue(shown.contains("inventory: Waystones") && shown.contains("slot 10: ENDER_PEARL x1 \"Spawn Waystone\""), shown);
        TestServer.get().sync(() -> finder.click(10, ClickType.LEFT));
        assertEquals(0, finder.getLocation().getX(), 0.01);
        assertTrue(finder.seen().contains("chat: teleport ExampleSpawn"));

        finder.setOp(true);
        // Needs op; the respawn point, the discovery and mob visibility are all checked again
        // after a quit and rejoin, so the profile keeps them.
        TestServer.type(finder, "/waypoints admin setrespawn WsFinder ExampleSpawn");
        TestServer.quit("WsFinder");
        Player back = TestServer.join("WsFinder");
        assertEquals("ExampleSpawn", TestServer.profile(back).getRespawnWaystoneId());
        assertEquals(List.of("chat: Discovered waystones (1):", "chat: - ExampleSpawn (<aqua>Spawn Waystone)"), TestServer.type(back, "/waypoints list"));
        TestServer.await(() -> back.canSee(anchor(WaystoneState.DISCOVERED)) && !back.canSee(anchor(WaystoneState.UNDISCOVERED)));
    }

    @Test
    void teleportChecksDiscoveryPermissionConditionsAndNetworkAndTheApiTakesDestinationFirst() {
        Player p = TestServer.join("WsTraveller");
        var api = MythicRPGProvider.get();
        // Fails because Alpha is not discovered yet.
        assertFalse(api.teleportToWaystone(p.getUniqueId(), "Alpha", null), "undiscovered");
        for (String id : List.of("Alpha", "Beta", "Gamma", "Delta")) assertTrue(TestServer.get().sync(() -> api.discoverWaystone(p.getUniqueId(), id)));
        // Discovering an already discovered waystone returns false, since the state does not
        // change.
        assertFalse(TestServer.get().sync(() -> api.discoverWaystone(p.getUniqueId(), "Alpha")), "same state again");

        assertTrue(TestServer.get().sync(() -> api.teleportToWaystone(p.getUniqueId(), "Alpha", null)));
        // Landing at Alpha's X of 200 also fires the teleport trigger.
        assertEquals(200, p.getLocation().getX(), 0.01);
        assertTrue(p.seen().contains("chat: teleport Alpha"));
        // Beta is refused until ws.beta is granted.
        assertFalse(api.teleportToWaystone(p.getUniqueId(), "Beta", null), "no permission");
        p.setPermission("ws.beta", true);
        assertTrue(TestServer.get().sync(() -> api.teleportToWaystone(p.getUniqueId(), "Beta", null)));
        // Gamma's condition needs Alpha ACTIVE, which only WsT_Activate sets later; Delta from
        // Alpha fails because Delta is in south and Alpha is in north.
        assertFalse(api.teleportToWaystone(p.getUniqueId(), "Gamma", null), "teleport condition");
        assertFalse(api.teleportToWaystone(p.getUniqueId(), "Delta", "Alpha"), "other network");
        // Epsilon is undiscovered: as a source it is fine, as a destination it is not.
        assertTrue(TestServer.get().sync(() -> api.teleportToWaystone(p.getUniqueId(), "Alpha", "Epsilon")));
        // The profile method takes the same order, destination then source, and lands at Beta's X
        // of 210.
        assertTrue(TestServer.get().sync(() -> api.openProfile(p.getUniqueId()).orElseThrow().teleportToWaystone("Beta", "Epsilon")));
        assertEquals(210, p.getLocation().getX(), 0.01);
        // Cancelling either event makes the call return false with no effect: the player stays at
        // 210 and Epsilon gets no entry.
        var vetoTeleport = Events.subscribe(MythicWaystoneTeleportEvent.class).handler(e -> e.setCancelled(true));
        var vetoDiscover = Events.subscribe(MythicWaystoneDiscoverEvent.class).handler(e -> e.setCancelled(true));
        assertFalse(TestServer.get().sync(() -> api.teleportToWaystone(p.getUniqueId(), "Alpha", null)), "teleport cancelled");
        assertFalse(TestServer.get().sync(() -> api.discoverWaystone(p.getUniqueId(), "Epsilon")), "discovery cancelled");
        vetoTeleport.unregister();
        vetoDiscover.unregister();
        assertEquals(210, p.getLocation().getX(), 0.01);
        assertNull(TestServer.profile(p).getDiscoveredWaystones().get("Epsilon"));

        String shown = TestServer.text(cast(p, "WsT_Conditions"));
        // Alpha is discovered and in north, but it is not ACTIVE and cannot be reached from Delta
        // in south.
        assertTrue(shown.contains("c-discovered") && shown.contains("c-network") && shown.contains("c-canteleport"), shown);
        assertFalse(shown.contains("c-active") || shown.contains("c-canteleport-south"), shown);
        shown = TestServer.text(cast(p, "WsT_Activate"));
        // Setting ACTIVE on an already discovered waystone fires only the state trigger, not
        // discover.
        assertTrue(shown.contains("chat: state Alpha DISCOVERED ACTIVE") && !shown.contains("discover Alpha"), shown);
        // With Alpha ACTIVE, Gamma's teleport condition now passes.
        assertTrue(TestServer.get().sync(() -> api.teleportToWaystone(p.getUniqueId(), "Gamma", null)), "condition met");
        assertTrue(TestServer.text(cast(p, "WsT_Conditions")).contains("c-active"));
    }

    @Test
    void mechanicsSetRespawnRevealHideTeleportOpenTheMenuAndForget() {
        Player p = TestServer.join("WsMechanic");
        Profile profile = TestServer.profile(p);
        cast(p, "WsT_Discover");
        // The mechanic discovers Alpha for the caster alone.
        assertTrue(profile.getDiscoveredWaystones().get("Alpha").isDiscovered());
        cast(p, "WsT_Respawn");
        // Alpha, set second, is the respawn point after both calls; Delta has Respawnable: false.
        assertEquals("Alpha", profile.getRespawnWaystoneId(), "Delta is not respawnable");
        cast(p, "WsT_ClearRespawn");
        assertNull(profile.getRespawnWaystoneId());

        // Waits until the undiscovered anchor mob exists and is visible before toggling it.
        TestServer.await(() -> anchor(WaystoneState.UNDISCOVERED) != null && p.canSee(anchor(WaystoneState.UNDISCOVERED)));
        // Reveal shows this player the DISCOVERED mob of ExampleSpawn without a right-click, and
        // Hide swaps back.
        cast(p, "WsT_Reveal");
        assertTrue(p.canSee(anchor(WaystoneState.DISCOVERED)) && !p.canSee(anchor(WaystoneState.UNDISCOVERED)));
        cast(p, "WsT_Hide");
        assertTrue(!p.canSee(anchor(WaystoneState.DISCOVERED)) && p.canSee(anchor(WaystoneState.UNDISCOVERED)));

        cast(p, "WsT_Teleport");
        // Epsilon is undiscovered, so a plain teleport leaves the player short of X 240;
        // bypass=true skips that check.
        assertNotEquals(240, p.getLocation().getX(), 0.01, "Epsilon is undiscovered");
        cast(p, "WsT_ForceTeleport");
        assertEquals(240, p.getLocation().getX(), 0.01);

        String menu = TestServer.text(cast(p, "WsT_Menu"));
        assertTrue(menu.contains("inventory: Waystones") && menu.contains("\"Alpha\""), menu);
        // The menu is closed before forgetting; forgetting fires a state change back to
        // UNDISCOVERED and removes Alpha from the profile.
        TestServer.get().sync(() -> p.closeInventory());
        assertTrue(TestServer.text(cast(p, "WsT_Forget")).contains("chat: state Alpha DISCOVERED UNDISCOVERED"));
        assertNull(profile.getDiscoveredWaystones().get("Alpha"));
    }

    @Test
    void waystonesLoadFromEveryPackAndReloadOnCommandAndEngineReload() {
        WaypointManager manager = manager();
        // ExampleSpawn comes from the example pack and Alpha from the test pack, and ids match in
        // any case.
        assertTrue(manager.getById("ExampleSpawn").isPresent() && manager.getById("alpha").isPresent());
        // Entries with no World or no UNDISCOVERED state are not loaded.
        assertTrue(manager.getById("NoWorld").isEmpty() && manager.getById("NoUndiscovered").isEmpty());
        // North holds Alpha, Beta, Gamma and Epsilon, and south holds Delta: 4 + 1 = 5, with
        // ExampleSpawn in neither.
        assertEquals(5, manager.getByNetwork("north").size() + manager.getByNetwork("south").size());

        File folder = TestServer.folder();
        String states = "\n  States:\n    UNDISCOVERED:\n      Mob: ExampleWaystone_Inactive\n";
        // Written while the server runs, so Zeta only appears once a reload reads the folder
        // again.
        TestServer.write(folder, PACK + "waystones/more.yml", "Zeta:\n  World: world\n  X: 0\n  Y: 64\n  Z: 90" + states);
        Player admin = TestServer.join("WsAdmin");
        assertEquals(List.of("chat: No permission."), TestServer.type(admin, "/waypoints reload"));
        admin.setOp(true);
        // Op is needed; the 7 are ExampleSpawn, the five valid test waystones and Zeta.
        assertEquals(List.of("chat: Waystones reloaded (7 loaded)."), TestServer.type(admin, "/waypoints reload"));
        assertTrue(manager.getById("Zeta").isPresent());

        TestServer.write(folder, PACK + "waystones/more.yml", "Eta:\n  World: world\n  X: 0\n  Y: 64\n  Z: 90" + states);
        // An engine reload also reloads waystones, dropping Zeta now that its file holds Eta.
        TestServer.console("mm reload");
        assertTrue(manager.getById("Eta").isPresent() && manager.getById("Zeta").isEmpty());

        assertEquals(List.of("chat: Player not found: Nobody"), TestServer.type(admin, "/waypoints admin discover Nobody Eta"));
        assertEquals(List.of("chat: Waystone not found: Nope"), TestServer.type(admin, "/waypoints admin tp WsAdmin Nope"));
        // Teleporting to Eta fails until the admin command discovers it for the player.
        assertTrue(TestServer.text(TestServer.type(admin, "/waypoints admin tp WsAdmin Eta")).contains("Could not teleport"));
        assertEquals("chat: Discovered Eta for WsAdmin", TestServer.type(admin, "/waypoints admin discover WsAdmin Eta").getLast());
        assertEquals("chat: Teleported WsAdmin to Eta", TestServer.type(admin, "/waypoints admin tp WsAdmin Eta").getLast());
        // Eta has no Networks, so the admin's only discovery is not in north.
        assertEquals(List.of("chat: No waystones discovered in network 'north'."), TestServer.type(admin, "/waypoints list north"));
        assertEquals("chat: Forgot Eta for WsAdmin", TestServer.type(admin, "/waypoints admin forget WsAdmin Eta").getLast());
    }
}

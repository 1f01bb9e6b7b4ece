/*
 * Boots one server for the whole class with edited configs and a small skill pack. It checks
 * per-profile variables, the default archetype, and the profile slot mechanic and condition. Saved
 * variables are read straight from the SQLite table to see what the plug-in wrote. The engine's
 * own variable registry is edited to show which names follow the profile and which follow the
 * account. Methods are ordered by annotation only so that the test that disables the plug-in runs
 * last.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import static io.lumine.mythicrpg.TestServer.write;
import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A server with per-profile variables (account variables "acct*"), a default archetype and a pack whose spells set
 * variables and use the profile mechanic and condition.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProfileVariablesTest {

    @BeforeAll
    static void boot() {
        TestServer.boot(folder -> {
            File config = new File(folder, "plugins/MythicBukkit/config");
            // Turns on per-profile variable saving and marks every name matching acct* as an
            // account variable, which stays with the engine.
            write(new File(config, "config-rpg.yml"), TestServer.resource("config-rpg.yml")
                    .replace("SaveVariablesPerProfile: false", "SaveVariablesPerProfile: true")
                    .replace("AccountVariables: []", "AccountVariables: [acct*]"));
            // Every first join gets Warrior in the Class group.
            write(new File(config, "config-archetypes.yml"), TestServer.resource("config-archetypes.yml")
                    .replace("DefaultArchetypes: []", "DefaultArchetypes: [Class Warrior]"));
            // PV_Set saves gold and acct_rank but not temp. PV_Slot checks the slot, tries to
            // switch to slot 2, then checks slot 1 again.
            write(new File(folder, "plugins/MythicBukkit/packs/ProfileTest/skills/Profile.yml"), """
                    PV_Set:
                      Spell: true
                      Skills:
                      - setvariable{var=caster.gold;value=7;save=true} @self
                      - setvariable{var=caster.acct_rank;value=1;save=true} @self
                      - setvariable{var=caster.temp;value=3} @self
                    PV_Show:
                      Spell: true
                      Skills:
                      - message{m="gold=<caster.var.gold> acct=<caster.var.acct_rank> temp=<caster.var.temp>"} @self
                    PV_Slot:
                      Spell: true
                      Skills:
                      - message{m="in slot one"} @self ?profileSlot{slot=1}
                      - message{m="in slot two"} @self ?profileSlot{slot=2}
                      - setActiveRPGProfile{slot=2} @self
                      - message{m="still slot one"} @self ?profileSlot{slot=1}
                    """);
        });
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }


    /**
     * Joins the player and teaches each given spell through the console command.
     */
    private static Player caster(String name, String... spells) {
        Player player = TestServer.join(name);
        for (String spell : spells) {
            console("mythicrpg spells teach -s " + name + " " + spell);
        }
        return player;
    }

    @Test
    void firstJoinAppliesTheDefaultArchetype() {
        Player player = TestServer.join("PVDefault");
        assertEquals("Warrior", profile(player).getCurrentArchetypes().get("Class"));
        // Strike is learned along with the Warrior archetype on the first join.
        assertTrue(profile(player).getLearnedSkills().containsKey("Strike"));
    }

    private static String storedVariables(UUID profileId) throws Exception {
        // Reads the plug-in's SQLite file directly, and a missing row returns null.
        File db = new File(TestServer.folder(), "plugins/MythicRPG/data/profile-variables.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet row = c.createStatement().executeQuery("select variables from mythicrpg_profile_variables where profile_uuid = '" + profileId + "'")) {
            return row.next() ? row.getString(1) : null;
        }
    }

    @Test
    void savedProfileVariablesGoToSqliteAndComeBackOnRejoinWhileAccountVariablesStayWithTheEngine() throws Exception {
        Player player = caster("PVAnn", "PV_Set", "PV_Show");
        UUID profileId = profile(player).getProfileId();
        type(player, "/cast PV_Set");
        // Quitting is what writes the profile's variables.
        TestServer.quit("PVAnn");

        String stored = storedVariables(profileId);
        // Only gold belongs to the profile: acct_rank matches acct*, and temp was never marked
        // save.
        assertTrue(stored.contains("\"gold\"") && !stored.contains("acct_rank") && !stored.contains("temp"), stored);
        // the engine's own copy changes while the player is away
        VariableRegistry engine = MythicBukkit.inst().getPlayerManager().getProfile(Server.offlineId("PVAnn")).orElseThrow().getVariables();
        // gold becomes 99 and acct_rank becomes 5 in the engine while the player is offline.
        engine.put("gold", new Variable(Variable.Type.STRING, "99", true));
        engine.put("acct_rank", new Variable(Variable.Type.STRING, "5", true));

        List<String> shown = type(TestServer.join("PVAnn"), "/cast PV_Show");
        // On rejoin, gold comes back as 7 from the stored profile, overriding 99. acct_rank keeps
        // the engine's 5, and temp is empty.
        assertTrue(shown.contains("chat: gold=7 acct=5 temp="), shown.toString());
    }

    @Test
    void profileSlotConditionMatchesTheActiveSlotAndSetActiveRPGProfileRefusesASecondSlot() {
        Player player = caster("PVSlot", "PV_Slot");
        UUID active = profile(player).getProfileId();
        List<String> shown = type(player, "/cast PV_Slot");
        // Both slot-1 messages show and the slot-2 one does not, so the switch to slot 2 was
        // refused and the active profile is unchanged.
        assertTrue(shown.contains("chat: in slot one") && shown.contains("chat: still slot one"), shown.toString());
        assertFalse(shown.contains("chat: in slot two"));
        assertEquals(active, profile(player).getProfileId());
        assertEquals(1, MythicRPG.inst().getProfileManager().getProfile(player).getProfileSlots().size());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void disablingThePluginSavesTheOnlinePlayersProfilesAndVariables() throws Exception {
        Player player = caster("PVOff", "PV_Set");
        type(player, "/cast PV_Set");
        UUID profileId = profile(player).getProfileId();
        // Disabling runs on the server thread, and both the player file and the SQLite row must be
        // written by the time it returns.
        TestServer.get().sync(() -> Bukkit.getPluginManager().disablePlugin(MythicRPG.inst()));
        String json = Files.readString(ProfileStorageTest.file(player.getUniqueId()).toPath());
        // The JSON file lists PV_Set among the learned spells even though the player never quit.
        assertTrue(json.contains("\"PV_Set\""), json);
        assertTrue(storedVariables(profileId).contains("\"gold\""));
    }
}

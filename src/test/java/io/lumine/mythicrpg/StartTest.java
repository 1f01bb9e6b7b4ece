/*
 * Boots the shared server and checks that the plug-in starts as a whole. It must be enabled,
 * register all its commands, install the example pack, answer a player's command and reload from
 * the console. A second case writes a config that cannot parse and checks that merging defaults
 * into it returns false and leaves the text as it was.
 */
package io.lumine.mythicrpg;

import io.lumine.mythicrpg.config.ConfigDefaultsMerger;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @Test
    void startEnablesThePluginWithItsCommandsAndTheExamplePack() {
        TestServer.get();
        assertTrue(Bukkit.getPluginManager().getPlugin("MythicRPG").isEnabled());
        // Each command name is passed as the assertion message, so a failure names the command
        // that is missing.
        for (String command : new String[] {"mythicrpg", "cast", "bindings", "archetype", "skillbar", "spellbook", "waypoints", "profiles", "party", "friend"}) {
            assertNotNull(Bukkit.getPluginCommand(command), command);
        }
        assertTrue(new File(TestServer.folder(), "plugins/MythicBukkit/packs/ExamplePack_RPG").isDirectory());

        Player steve = TestServer.join("StartSteve");
        // The example pack must provide both archetypes in the Class group, or the list would not
        // contain them.
        String list = TestServer.text(TestServer.type(steve, "/archetype list Class"));
        assertTrue(list.contains("Warrior") && list.contains("Mage"), list);
        assertEquals("chat: MythicRPG has been reloaded!", TestServer.console("mythicrpg reload").getLast());
    }

    @Test
    void aConfigFileThatDoesNotParseKeepsItsTextWhenDefaultsAreMerged() throws Exception {
        TestServer.get();
        File file = new File(TestServer.folder(), "config-broken.yml");
        // The flow sequence is left unclosed so the YAML cannot parse. The later assertion
        // compares the exact same text to prove the file was not rewritten.
        Files.writeString(file.toPath(), "Configuration:\n  Casting: [unclosed\n");
        assertFalse(ConfigDefaultsMerger.mergeDefaults(MythicRPG.inst(), "config-spells.yml", file));
        assertEquals("Configuration:\n  Casting: [unclosed\n", Files.readString(file.toPath()));
    }
}

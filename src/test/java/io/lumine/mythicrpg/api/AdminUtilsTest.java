/*
 * Boots a fresh server before the class and stops it afterwards. The reload case changes a
 * player's profile, adds one new entry to each kind of pack file and reloads. It then checks that
 * every manager sees its new entry, that nothing was logged at WARNING or above or printed to
 * standard error, and that the player keeps the archetype and the learned spell. The other cases
 * export the language file and check the refusals of the storage conversion.
 */
package io.lumine.mythicrpg.api;

import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.config.RPGLang;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static io.lumine.mythicrpg.TestServer.await;
import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /mythicrpg reload and /mythicrpg utils on a server of their own (the reload test changes the example pack). */
class AdminUtilsTest {
    /**
     * The skill engine's plug-in folder, set after boot. Pack and language paths are resolved from
     * it.
     */
    private static File engine;

    @BeforeAll
    static void boot() {
        TestServer.boot(null);
        engine = new File(TestServer.folder(), "plugins/MythicBukkit");
    }

    @AfterAll
    static void stop() {
        // Stopping lets the next class's TestServer.get boot an unmodified server.
        TestServer.stop();
    }

    private static void append(String packFile, String text) throws Exception {
        Path file = engine.toPath().resolve("packs/ExamplePack_RPG/" + packFile);
        // Appends after a newline when the file exists, otherwise creates it. The directory must
        // already exist, since Files.writeString creates no parent directories.
        Files.writeString(file, (Files.exists(file) ? Files.readString(file) + "\n" : "") + text);
    }

    @Test
    void reloadReadsEveryManagersFilesAgainAndGivesThePlayerBackTheProfile() throws Exception {
        Player player = TestServer.join("AdmReload");
        UUID id = player.getUniqueId();
        MythicRPGAPI api = MythicRPGProvider.get();
        api.setArchetype(id, "Class", "Mage");
        api.learnSpell(id, "Strike", 1);
        // Each manager gets an entry under a new key, so finding it after the reload can only come
        // from reading the files again.
        append("Archetypes/Reloaded.yml", "Rogue:\n  Group: Class\n");
        append("points.yml", "SkillPoint:\n  Display: Skill Point\n");
        append("reagents.yml", "Rage:\n  MinValue: '0'\n  MaxValue: '50'\n");
        append("experience-sources.yml", "ReloadSources:\n  Sources:\n  - Type: KILL_ENTITY\n    Default: 3\n");
        append("waystones/Reloaded.yml", """
                ReloadStone:
                  World: world
                  X: 5.0
                  Y: 64.0
                  Z: 5.0
                  States:
                    UNDISCOVERED:
                      Mob: ExampleWaystone_Inactive
                """);

        // Collects records at WARNING or above on the root logger, which loggers forward to by
        // default through their parent handlers.
        List<LogRecord> problems = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) {
                if (record.getLevel().intValue() >= Level.WARNING.intValue()) problems.add(record);
            }
            @Override public void flush() { }
            @Override public void close() { }
        };
        PrintStream err = System.err;
        ByteArrayOutputStream engineErrors = new ByteArrayOutputStream();
        Logger.getLogger("").addHandler(handler);
        // Output printed to System.err rather than logged is captured as well. Autoflush makes
        // each write reach the buffer at once.
        System.setErr(new PrintStream(engineErrors, true));
        try {
            assertEquals(List.of("chat: MythicRPG has been reloaded!"), console("mythicrpg reload"));
        } finally {
            System.setErr(err);
            Logger.getLogger("").removeHandler(handler);
        }
        assertEquals(List.of(), problems.stream().map(LogRecord::getMessage).toList());
        assertEquals("", engineErrors.toString());

        assertTrue(api.getArchetypeIds("Class").contains("Rogue"), "archetypes");
        // Keys come back in a normalized case: point types and experience-source groups in upper
        // case, resources in lower case, as these assertions expect.
        assertTrue(api.getPointTypeKeys().contains("SKILLPOINT"), "points");
        assertTrue(api.getResourceKeys().contains("rage"), "reagents");
        assertTrue(api.getExperienceSourceGroupIds().contains("RELOADSOURCES"), "experience sources");
        assertTrue(api.getWaystoneIds().contains("ReloadStone"), "waystones");
        assertTrue(api.getSpellIds().contains("Strike"), "spells");
        // The reload detaches the profile and gives it back later, so the test waits until the
        // profile is present and the spell is castable before reading either.
        await(() -> TestServer.profile(player) != null && api.isSpellCastable(id, "Strike"));
        assertEquals(Optional.of("Mage"), api.getActiveArchetypeId(id, "Class"));
        assertTrue(type(player, "/cast Strike").containsAll(List.of("chat: Strike!", "chat: +5 experience")));
    }

    @Test
    void exportLanguageWritesEveryKeyWithItsDefault() throws Exception {
        File lang = new File(engine, "config/lang/en_US/mythicrpg.yml");
        // Files.delete fails when the file is missing, so the language file must exist after boot.
        // Deleting it means every key read below was written by the export.
        Files.delete(lang.toPath());
        assertEquals(List.of(), console("mythicrpg utils exportlanguage"), "the command says nothing");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(lang);
        for (RPGLang.LangKey key : RPGLang.LangKey.values()) {
            // The key is used as the failure message, naming the entry whose default differs.
            assertEquals(key.getDefaultValue(), yaml.getString(key.getKey()), key.getKey());
        }
    }

    @Test
    void json2sqlRefusesPlayersAndJsonStorage() {
        // "u" is accepted in place of "utils". With JSON storage the console is told SQL storage
        // is not enabled.
        assertEquals("chat: SQL Storage is not enabled", console("mythicrpg u convert json2sql").getLast());
        Player player = TestServer.join("AdmConvert");
        // The player is made an operator so the refusal comes from the console-only check rather
        // than from a permission check.
        player.setOp(true);
        assertEquals("chat: Command can only be run from console", type(player, "/mythicrpg utils convert json2sql").getLast());
    }
}

/*
 * Players join and quit through TestServer, the per-player JSON file is read back with Gson, and
 * profile state is compared through the profile manager. A join loads or creates the profile, a
 * quit writes the file and a later join reads it, so each test relies on that order. The
 * deserializer check calls the converter directly, and the command test reads the console sender's
 * replies.
 */
package io.lumine.mythicrpg.profiles;

import com.google.gson.JsonParser;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.api.events.PlayerDataLoadedEvent;
import io.lumine.mythicrpg.events.MythicRPGPlayerLoadedEvent;
import io.lumine.mythicrpg.skills.SpellSource;
import io.lumine.mythicrpg.utils.json.ProfileMultiConverterDeserializer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static io.lumine.mythicrpg.TestServer.await;
import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.seen;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Profiles in JSON storage (one file per player), the admin profile commands and /profiles in the free edition. */
class ProfileStorageTest {

    /**
     * Reply lines as the test server records them, with their "chat: " prefix.
     */
    private static final String PREMIUM = "chat: Additional characters and profile management require MythicRPG Premium.";
    private static final String BAD_SLOT = "chat: Profile slot must be an integer between 1 and 32767";

    /**
     * A player's data lives in data/players/<player uuid>.json under the server folder. The legacy
     * test writes there before the player has ever joined.
     */
    static File file(UUID player) {
        return new File(TestServer.folder(), "plugins/MythicRPG/data/players/" + player + ".json");
    }

    @Test
    void firstJoinCreatesTheSlotOneProfileFiresTheLoadedEventsAndQuitSavesItForTheNextJoin() throws IOException {
        // Event handlers may run off the test thread, so the list is thread-safe and is checked
        // only after await.
        List<String> events = new CopyOnWriteArrayList<>();
        Terminable rpg = Events.subscribe(MythicRPGPlayerLoadedEvent.class).handler(e -> events.add("rpg " + e.getPlayer().getName()));
        Terminable data = Events.subscribe(PlayerDataLoadedEvent.class).handler(e -> events.add("data " + e.getActiveProfileId().orElseThrow()));
        Player player = TestServer.join("ProfNew");
        UUID active = profile(player).getProfileId();
        await(() -> events.size() == 2);
        // The MythicRPG loaded event comes first, then the data event carrying the new active
        // profile id.
        assertEquals(List.of("rpg ProfNew", "data " + active), events);
        // A first join holds exactly one profile, mapped to slot 1.
        assertEquals(Map.of(1, active), MythicRPG.inst().getProfileManager().getProfile(player).getProfileSlots());
        // Unsubscribed so that joins in other tests add nothing to the list.
        rpg.terminate();
        data.terminate();

        TestServer.quit("ProfNew");
        // Quitting writes the file, and activeProfileId records which profile to resume.
        var saved = JsonParser.parseString(Files.readString(file(player.getUniqueId()).toPath())).getAsJsonObject();
        assertEquals(active.toString(), saved.get("activeProfileId").getAsString());
        // Rejoining resumes the same profile id rather than creating a new one.
        assertEquals(active, profile(TestServer.join("ProfNew")).getProfileId());
    }

    @Test
    void legacySingleProfileFileIsConvertedIntoSlotOneAndSavedInTheNewShape() throws IOException {
        // offlineId gives the UUID the player will join with, so the file is found on the first
        // load.
        UUID id = Server.offlineId("ProfLegacy");
        Files.createDirectories(file(id).getParentFile().toPath());
        // The legacy shape keeps archetypes, levels and learned skills at the top level, with no
        // profiles map.
        Files.writeString(file(id).toPath(), """
                {"uniqueId":"%s","name":"ProfLegacy","timestamp":1000,"currentArchetypes":{"Class":"Warrior"},
                 "unlockedArchetypes":{"Class":{"Warrior":{"talentTreeId":"Warrior","archetypeId":"Warrior","level":3,"experience":10.0,"source":"GENERAL"}}},
                 "learnedSkills":{"Strike":{"spellId":"Strike","level":2,"source":"ADMIN","sourceData":"old"}}}""".formatted(id));
        Player player = TestServer.join("ProfLegacy");
        Profile profile = profile(player);
        assertEquals("Warrior", profile.getCurrentArchetypes().get("Class"));
        assertEquals(3, profile.getArchetypeLevel(MythicRPG.inst().getArchetypeManager().getArchetypeGroup("Class").orElseThrow()));
        ProfileSpellData strike = profile.getLearnedSkills().get("Strike");
        assertEquals(2, strike.getLevel());
        // The converted skill keeps its source ADMIN together with its source data "old".
        assertTrue(strike.getSources().iterator().next().matches(SpellSource.ADMIN, "old"));
        assertEquals(Map.of(1, profile.getProfileId()), MythicRPG.inst().getProfileManager().getProfile(player).getProfileSlots());

        TestServer.quit("ProfLegacy");
        var saved = JsonParser.parseString(Files.readString(file(id).toPath())).getAsJsonObject();
        // After the quit the file is rewritten in the new shape: profiles keyed by profile id, and
        // no top-level currentArchetypes.
        assertTrue(saved.getAsJsonObject("profiles").has(profile.getProfileId().toString()));
        assertFalse(saved.has("currentArchetypes"));
    }

    @Test
    void aFileOfNeitherShapeIsRefusedAsCorrupt() {
        var deserializer = new ProfileMultiConverterDeserializer();
        // JSON holding only a name matches neither the legacy shape nor the new one.
        IllegalStateException corrupt = assertThrows(IllegalStateException.class,
                () -> deserializer.deserialize(JsonParser.parseString("{\"name\":\"x\"}"), ProfileWrapper.class, null));
        assertEquals("Profile appears to be corrupt", corrupt.getMessage());
    }

    @Test
    void adminProfileCommandsAndProfilesMenuFollowTheFreeEditionPolicy() {
        Player player = TestServer.join("ProfCmd");
        UUID active = profile(player).getProfileId();
        String info = text(console("mythicrpg profile info ProfCmd"));
        // The info output lists the active profile id and each archetype group, here Class with no
        // archetype chosen.
        assertTrue(info.contains("Profile Information for ProfCmd:") && info.contains("Active Profile: " + active)
                && info.contains("Group Class (Class) -> None"), info);
        assertEquals("chat: Player not found", console("mythicrpg profile info Nobody").getLast());

        // Setting the slot the player already uses is allowed. Its confirmation arrives later, so
        // the console sender's seen lines are polled.
        console("mythicrpg profile set ProfCmd 1");
        await(() -> seen(TestServer.get().getConsoleSender()).contains("chat: Profile set."));
        assertEquals(PREMIUM, console("mythicrpg profile set ProfCmd 2").getLast());
        // A non-number and a slot below 1 both get the range message rather than the premium one.
        assertEquals(BAD_SLOT, console("mythicrpg profile set ProfCmd two").getLast());
        assertEquals(BAD_SLOT, console("mythicrpg profile set ProfCmd 0").getLast());
        assertEquals(PREMIUM, console("mythicrpg profile delete ProfCmd 1").getLast());
        assertEquals(BAD_SLOT, console("mythicrpg profile delete ProfCmd x").getLast());
        // None of the refused commands changed the active profile or added a slot.
        assertEquals(active, profile(player).getProfileId());
        assertEquals(1, MythicRPG.inst().getProfileManager().getProfile(player).getProfileSlots().size());

        // The /profiles menu is refused with the same premium line.
        assertTrue(type(player, "/profiles").contains(PREMIUM));
    }
}

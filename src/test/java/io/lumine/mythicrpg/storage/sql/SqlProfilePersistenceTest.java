/*
 * Opens the plugin's own connector, confirms that SqlStorage cannot be constructed here, then
 * rebuilds the mythicrpg tables from the full schema plus every migration and inserts one player
 * row and one profile row for the tests to save against. save gathers the profile, waystone and
 * respawn queries into one list and runs them as a single batch; readBack selects the profile row
 * and passes it to the Profile constructor that reads the remaining tables. fullProfile gives
 * every saved part a distinct value so each can be recognised after a round trip. Friend rows are
 * written and read through FriendPersistenceQueries alone.
 */
package io.lumine.mythicrpg.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.Query;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlConnector;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.archetypes.ArchetypeSource;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;
import io.lumine.mythicrpg.profiles.ProfilePointData;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileTalentTreeData;
import io.lumine.mythicrpg.skills.SpellSource;
import io.lumine.mythicrpg.social.friends.FriendEntry;
import io.lumine.mythicrpg.storage.StorageDriver;
import io.lumine.mythicrpg.storage.sql.jooq.DefaultSchema;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrationRegistry;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;
import io.lumine.mythicrpg.waypoints.WaystoneProfileEntry;
import io.lumine.mythicrpg.waypoints.WaystoneState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static io.lumine.mythicrpg.storage.sql.jooq.Tables.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SQL storage is premium-only: the test shows SqlStorage refusing in this build, then runs the schema steps and the
 * save queries of ProfilePersistenceQueries, WaystonePersistence and FriendPersistenceQueries directly against the
 * machine's MariaDB through the connector the plug-in would use, and reads the rows back the way the plug-in loads them.
 */
class SqlProfilePersistenceTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own player and profile
     * ids.
     */
    private final UUID player = UUID.randomUUID();
    private final UUID profileId = UUID.randomUUID();
    private DSLContext db;

    @BeforeEach
    void schemaBehindThePremiumCheck() {
        MythicRPG plugin = (MythicRPG) TestServer.get().getPluginManager().getPlugin("MythicRPG");
        SqlConnector connector = new SqlConnector(plugin, StorageDriver.MARIADB.getSqlProvider(), plugin.getConfiguration().getSqlCredentials());
        // Construction must throw, and the message check keeps an unrelated IllegalStateException
        // from passing.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> new SqlStorage(plugin.getProfileManager(), connector));
        assertTrue(refused.getMessage().contains("requires MythicRPG Premium"), refused.getMessage());

        db = connector.open();
        // Same cleanup as the schema test: foreign key checks are off so the mythicrpg tables can
        // be dropped in any order, then restored.
        db.execute("set foreign_key_checks = 0");
        for (var table : db.fetch("select table_name from information_schema.tables where table_schema = database() and table_name like 'mythicrpg%'")) {
            db.execute("drop table `" + table.get(0, String.class) + "`");
        }
        db.execute("set foreign_key_checks = 1");
        db.ddl(DefaultSchema.DEFAULT_SCHEMA).executeBatch();
        SchemaMigrator migrator = new SchemaMigrator(db);
        for (SchemaMigration migration : SchemaMigrationRegistry.getMigrations()) {
            if (migration.shouldApply(migrator)) migration.apply(migrator);
        }
        // The player row points its active profile at the profile row inserted next in slot 1;
        // readBack later selects that profile row by profileId.
        db.insertInto(MYTHICRPG_PLAYER, MYTHICRPG_PLAYER.PLAYER_UUID, MYTHICRPG_PLAYER.NAME, MYTHICRPG_PLAYER.ACTIVE_PROFILE)
                .values(DashedUUIDs.toBytes(player), "SqlAlex", DashedUUIDs.toBytes(profileId)).execute();
        db.insertInto(MYTHICRPG_PROFILE, MYTHICRPG_PROFILE.PLAYER_UUID, MYTHICRPG_PROFILE.PROFILE_UUID, MYTHICRPG_PROFILE.SLOT)
                .values(DashedUUIDs.toBytes(player), DashedUUIDs.toBytes(profileId), (short) 1).execute();
    }

    /** Runs every save query the storage batches for a profile, in the storage's order. */
    private void save(Profile profile) {
        // The queries run as one batch in list order; the respawn query is a single query, so it
        // is added rather than merged in.
        List<Query> queries = new ArrayList<>();
        queries.addAll(ProfilePersistenceQueries.buildSaveAssignedArchetypeQueries(db, profile));
        queries.addAll(ProfilePersistenceQueries.buildSaveArchetypeDataQueries(db, profile));
        queries.addAll(ProfilePersistenceQueries.buildSaveTalentTreeQueries(db, profile));
        queries.addAll(ProfilePersistenceQueries.buildSavePointDataQueries(db, profile));
        queries.addAll(ProfilePersistenceQueries.buildSaveSwapSnapshotQueries(db, profile));
        queries.addAll(WaystonePersistence.buildSaveWaystoneQueries(db, profile));
        queries.add(WaystonePersistence.buildSaveRespawnWaystoneQuery(db, profile));
        db.batch(queries).execute();
    }

    private Profile readBack() {
        // fetchOne yields the single profile row for this id, and the Profile constructor given
        // the context reads the other tables for it.
        return new Profile(db, db.selectFrom(MYTHICRPG_PROFILE).where(MYTHICRPG_PROFILE.PROFILE_UUID.eq(DashedUUIDs.toBytes(profileId))).fetchOne());
    }

    private Profile fullProfile() {
        Profile profile = new Profile(profileId);
        profile.getCurrentArchetypes().put("Class", "Warrior");
        // Level 3, experience 42.5, source ADMIN and source data console are chosen so each field
        // can be matched after the round trip.
        ProfileArchetypeData warrior = new ProfileArchetypeData(MythicRPG.inst().getArchetypeManager().getArchetype("Warrior").orElseThrow(), ArchetypeSource.ADMIN, "console");
        warrior.setLevel(3);
        warrior.setExperience(42.5);
        warrior.setTalentTree(Map.of("Quick_Mind", 2));
        profile.getUnlockedArchetypes().put("Class", new java.util.HashMap<>(Map.of("Warrior", warrior)));
        profile.getTalentTrees().put("Warrior", warrior);
        // Learn_Strike has 0 points and is expected to be absent when the tree is read back, so
        // zero-point talents are not kept.
        profile.getTalentTrees().put("Mage", new ProfileTalentTreeData("Mage", Map.of("Quick_Mind", 1, "Fire_Focus", 2, "Learn_Strike", 0)));
        // The point type named TalentPoint is then found under the upper-case key TALENTPOINT.
        profile.addPoints(MythicRPG.inst().getAttributePointManager().getPointType("TalentPoint").orElseThrow(), 4);
        ProfilePointData points = profile.getPoints().get("TALENTPOINT");
        points.setArchetypePoints("Warrior", 3);
        points.setSpentPoints(1);
        profile.getDiscoveredWaystones().put("ExampleSpawn", new WaystoneProfileEntry("ExampleSpawn", WaystoneState.ACTIVE, 1234L));
        profile.setRespawnWaystoneId("ExampleSpawn");
        profile.setInventorySnapshot("inventory-data");
        profile.setBalanceSnapshot(12.5);
        return profile;
    }

    @Test
    void savedProfileRowsReadBackAsTheSameProfileAndFriendsInBothDirections() {
        save(fullProfile());
        // spells and bindings are written by SqlStorage's own methods (premium-only instance); their rows go in here
        byte[] id = DashedUUIDs.toBytes(profileId);
        db.insertInto(MYTHICRPG_PROFILE_SPELL, MYTHICRPG_PROFILE_SPELL.PROFILE_UUID, MYTHICRPG_PROFILE_SPELL.SPELL_ID).values(id, "Strike").execute();
        db.insertInto(MYTHICRPG_PROFILE_SPELL_SOURCE, MYTHICRPG_PROFILE_SPELL_SOURCE.PROFILE_UUID, MYTHICRPG_PROFILE_SPELL_SOURCE.SPELL_ID,
                MYTHICRPG_PROFILE_SPELL_SOURCE.LEVEL, MYTHICRPG_PROFILE_SPELL_SOURCE.SOURCE_TYPE, MYTHICRPG_PROFILE_SPELL_SOURCE.SOURCE_DATA)
                .values(id, "Strike", 2, "ARCHETYPE", "Warrior").execute();
        db.insertInto(MYTHICRPG_PROFILE_BINDING, MYTHICRPG_PROFILE_BINDING.PROFILE_UUID, MYTHICRPG_PROFILE_BINDING.SLOT, MYTHICRPG_PROFILE_BINDING.SPELL)
                .values(id, 1, "Strike").execute();

        Profile back = readBack();
        assertEquals(Map.of("Class", "Warrior"), back.getCurrentArchetypes());
        ProfileArchetypeData warrior = back.getUnlockedArchetypes().get("Class").get("Warrior");
        assertEquals(List.of(3, 42.5, ArchetypeSource.ADMIN, "console"), List.of(warrior.getLevel(), warrior.getExperience(), warrior.getSource(), warrior.getSourceData()));
        assertEquals(Map.of("Quick_Mind", 2), Map.copyOf(warrior.getTalentTree()));
        assertEquals(Map.of("Quick_Mind", 1, "Fire_Focus", 2), Map.copyOf(back.getTalentTrees().get("Mage").getTalentTree()));
        ProfilePointData points = back.getPoints().get("TALENTPOINT");
        // Available points come to 6: 4 earned minus 1 spent plus 3 for Warrior.
        assertEquals(List.of(4, 1, 3, 6), List.of(points.getEarnedPoints(), points.getSpentPoints(), points.getArchetypePoints("Warrior"), points.getAvailablePoints()));
        ProfileSpellData strike = back.getLearnedSkills().get("Strike");
        assertEquals(2, strike.getLevel());
        assertTrue(strike.getSources().iterator().next().matches(SpellSource.ARCHETYPE, "Warrior"));
        assertEquals(Map.of(1, "Strike"), back.getActionBarSkills());
        WaystoneProfileEntry spawn = back.getDiscoveredWaystones().get("ExampleSpawn");
        assertEquals(List.of(WaystoneState.ACTIVE, 1234L), List.of(spawn.getState(), spawn.getDiscoveredAt()));
        assertEquals("ExampleSpawn", back.getRespawnWaystoneId());
        assertEquals("inventory-data", back.getInventorySnapshot());
        assertEquals(12.5, back.getBalanceSnapshot());

        UUID friend = UUID.randomUUID();
        // One batch stores the friendship for both players, and loading from each side returns the
        // other player with the other's name.
        db.batch(FriendPersistenceQueries.buildAddFriendQueries(db, player, "SqlAlex", friend, "SqlBea", 500L)).execute();
        List<FriendEntry> mine = FriendPersistenceQueries.loadFriends(db, player);
        List<FriendEntry> theirs = FriendPersistenceQueries.loadFriends(db, friend);
        assertEquals(List.of(friend, "SqlBea", 500L), List.of(mine.getFirst().friendId(), mine.getFirst().name(), mine.getFirst().since()));
        assertEquals(List.of(player, "SqlAlex"), List.of(theirs.getFirst().friendId(), theirs.getFirst().name()));
    }

    @Test
    void aLaterSaveReplacesWhatWasStoredAndFriendRowsKeepTheirDate() {
        Profile profile = fullProfile();
        save(profile);
        // Clears everything the first save wrote and forgets Warrior, so the second save has to
        // remove rows rather than only add them.
        profile.getCurrentArchetypes().clear();
        profile.getUnlockedArchetypes().clear();
        profile.getForgottenArchetypes().add("Warrior");
        profile.getTalentTrees().clear();
        ProfilePointData points = profile.getPoints().get("TALENTPOINT");
        // Points zeroed here come back as no point entry at all.
        points.setPersistentPoints(0);
        points.setArchetypePoints("Warrior", 0);
        profile.getDiscoveredWaystones().clear();
        profile.setRespawnWaystoneId(null);
        profile.setInventorySnapshot(null);
        profile.setBalanceSnapshot(null);
        save(profile);

        Profile back = readBack();
        assertTrue(back.getCurrentArchetypes().isEmpty() && back.getUnlockedArchetypes().isEmpty() && back.getTalentTrees().isEmpty());
        assertTrue(back.getPoints().isEmpty() && back.getDiscoveredWaystones().isEmpty());
        assertNull(back.getRespawnWaystoneId());
        assertNull(back.getInventorySnapshot());
        // With both snapshots null the inventory row is removed, not kept with null values.
        assertEquals(0, db.fetch("select 1 from mythicrpg_profile_inventory").size());

        UUID friend = UUID.randomUUID();
        db.batch(FriendPersistenceQueries.buildAddFriendQueries(db, player, "SqlAlex", friend, "SqlBea", 500L)).execute();
        // Adding the same pair again updates the name to SqlBeatrix but keeps the original since
        // of 500 instead of 900.
        db.batch(FriendPersistenceQueries.buildAddFriendQueries(db, player, "SqlAlex", friend, "SqlBeatrix", 900L)).execute();
        FriendEntry entry = FriendPersistenceQueries.loadFriends(db, player).getFirst();
        assertEquals(List.of("SqlBeatrix", 500L), List.of(entry.name(), entry.since()));
        // Removing from the friend's side clears the friendship for both players.
        db.batch(FriendPersistenceQueries.buildRemoveFriendQueries(db, friend, player)).execute();
        assertTrue(FriendPersistenceQueries.loadFriends(db, player).isEmpty() && FriendPersistenceQueries.loadFriends(db, friend).isEmpty());
    }
}

/*
 * Persists players, their profiles and per-profile data to SQL through jOOQ, with UUIDs stored as
 * byte arrays from DashedUUIDs. Construction checks the premium flag and then creates or migrates
 * the schema before anything else runs. Player saves upsert the player row, then write each cached
 * profile's sections, but only those whose dirty flags are set, in one batch per profile. Flags
 * are cleared before the write and restored if it throws. Profile-level work (load, create,
 * delete, spell changes) goes through a queue keyed by profile id, while player saves and friend
 * edits lock on a per-player monitor.
 */
package io.lumine.mythicrpg.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.Query;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.storage.players.adapters.SqlPlayerStorageAdapter;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlConnector;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SpellSource;
import io.lumine.mythicrpg.social.friends.FriendEntry;
import io.lumine.mythicrpg.storage.sql.jooq.DefaultSchema;
import io.lumine.mythicrpg.storage.sql.jooq.Tables;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLPlayerRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileRecord;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigration;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrationRegistry;
import io.lumine.mythicrpg.storage.sql.migration.SchemaMigrator;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SqlStorage extends SqlPlayerStorageAdapter<MythicRPG, ProfileWrapper> {
    /**
     * One monitor object per player UUID, handed out by getSaveLock; saveSync, addFriend and
     * removeFriend all lock on it, so these writes for the same player never overlap.
     */
    private final ConcurrentMap<UUID, Object> saveLocks = new ConcurrentHashMap<>();
    /**
     * Keyed by profile id; loadProfile, createProfile, deleteProfile and the spell methods submit
     * through it, while the binding, swap-snapshot and cooldown methods run on plain async
     * promises and bypass it.
     */
    private final ProfileSqlOperationQueue profileOperations = new ProfileSqlOperationQueue();

    public SqlStorage(@NotNull ProfileManager profileManager, @NotNull SqlConnector connector) {
        // The premium check has to sit inside the super(...) argument because it is the only place
        // code can run before the superclass constructor. Schema creation and migration then run
        // synchronously, so the constructor blocks on the database.
        super(requirePremium(profileManager), connector);

        this.load(profileManager.getPlugin());
    }

    /**
     * Returns the plugin when premium is enabled, otherwise throws IllegalStateException, which
     * aborts construction before any connection is used.
     */
    private static MythicRPG requirePremium(ProfileManager profileManager) {
        MythicRPG plugin = profileManager.getPlugin();
        if (!MythicRPG.isPremium()) {
            throw new IllegalStateException("SQL storage requires MythicRPG Premium. Use Storage.Driver JSON or install MythicRPGPremium.");
        }

        return plugin;
    }

    @Override
    public void load(@NotNull MythicRPG plugin) {
        DSLContext db = this.getConnector().open();
        SchemaMigrator migrator = new SchemaMigrator(db);

        // The full default schema is generated only when the profile table is missing. Existing
        // databases rely on the migration loop below.
        if (!migrator.tableExists("mythicrpg_profile")) {
            Log.info("Generating MythicRPG database schema...");
            db.ddl(DefaultSchema.DEFAULT_SCHEMA).executeBatch();
        }

        // Runs on every startup, fresh or existing database, in registry order; each migration's
        // shouldApply decides whether it runs against the current schema.
        for (SchemaMigration migration : SchemaMigrationRegistry.getMigrations()) {
            if (!migration.shouldApply(migrator)) {
                continue;
            }

            Log.info("Applying MythicRPG database migration '{0}'...", migration.id());
            migration.apply(migrator);
        }
    }

    public void unload() {
    }

    @Override
    public @NotNull Promise<Optional<ProfileWrapper>> load(@NotNull UUID playerId, int slot) {
        // Matches on player UUID only and starts after a delay of 20, unlike loadByName which
        // starts at once. fetchAny yields null when no row matches, which becomes an empty
        // Optional.
        return Promise.supplyingDelayedAsync(() -> {
            DSLContext db = this.getConnector().open();
            byte[] uuidBytes = DashedUUIDs.toBytes(playerId);

            SQLPlayerRecord fetchProfile = db.selectFrom(Tables.MYTHICRPG_PLAYER)
                    .where(Tables.MYTHICRPG_PLAYER.PLAYER_UUID.eq(uuidBytes))
                    .fetchAny();

            if (fetchProfile == null) {
                return Optional.empty();
            }

            ProfileWrapper profileWrapper = new ProfileWrapper(this, fetchProfile);
            return Optional.of(profileWrapper);
        }, 20L);
    }

    /**
     * Exact name match through eq; if several player rows share the name, fetchAny returns
     * whichever row the database yields first.
     */
    public @NotNull Promise<Optional<ProfileWrapper>> loadByName(@NotNull String name, int slot) {
        return Promise.supplyingAsync(() -> {
            DSLContext db = this.getConnector().open();

            SQLPlayerRecord fetchProfile = db.selectFrom(Tables.MYTHICRPG_PLAYER)
                    .where(Tables.MYTHICRPG_PLAYER.NAME.eq(name))
                    .fetchAny();

            if (fetchProfile == null) {
                return Optional.empty();
            }

            ProfileWrapper profileWrapper = new ProfileWrapper(this, fetchProfile);
            return Optional.ofNullable(profileWrapper);
        });
    }

    @Override
    public @NotNull Promise<Boolean> save(@NotNull UUID playerId, @NotNull ProfileWrapper profile) {
        // Runs saveSync on an async thread, so async and direct saves share the same lock and
        // dirty-flag handling.
        return Promise.supplyingAsync(() -> this.saveSync(playerId, profile));
    }

    @NotNull
    public Promise<Optional<Profile>> loadProfile(ProfileWrapper profileWrapper, @NotNull UUID profileId) {
        // Both the player and profile UUID must match, so a profile id that belongs to another
        // player comes back empty. The Profile is built from the open DSLContext and the fetched
        // row.
        Log.info("loadProfile {0} {1}", profileWrapper.getUniqueId(), profileId);
        return this.profileOperations.submit(profileId, () -> {
            DSLContext db = this.getConnector().open();

            byte[] playerIdBytes = DashedUUIDs.toBytes(profileWrapper.getUniqueId());
            byte[] profileIdBytes = DashedUUIDs.toBytes(profileId);

            SQLProfileRecord fetchProfile = db.selectFrom(Tables.MYTHICRPG_PROFILE)
                    .where(Tables.MYTHICRPG_PROFILE.PLAYER_UUID.eq(playerIdBytes))
                    .and(Tables.MYTHICRPG_PROFILE.PROFILE_UUID.eq(profileIdBytes))
                    .fetchAny();

            if (fetchProfile == null) {
                return Optional.empty();
            }

            Profile profile = new Profile(db, fetchProfile);
            return Optional.of(profile);
        });
    }

    @Override
    public boolean saveSync(@NotNull UUID playerId, @NotNull ProfileWrapper profile) {
        // A handed-off wrapper reports success without touching the database.
        if (profile.isHandedOff()) {
            return true;
        }

        // Serialises with other saveSync calls and friend edits for the same player, so a
        // concurrent save cannot interleave its profile batches or flag clearing with this one.
        synchronized (this.getSaveLock(playerId)) {
            DSLContext db = this.getConnector().open();

            // A missing active profile is written as SQL NULL, both on insert and on the
            // duplicate-key update.
            byte[] activeProfile = (profile.getActiveProfileId() != null) ? DashedUUIDs.toBytes(profile.getActiveProfileId()) : null;

            db.insertInto(Tables.MYTHICRPG_PLAYER,
                            Tables.MYTHICRPG_PLAYER.PLAYER_UUID,
                            Tables.MYTHICRPG_PLAYER.NAME,
                            Tables.MYTHICRPG_PLAYER.ACTIVE_PROFILE
                    )
                    .values(DashedUUIDs.toBytes(playerId), profile.getName(), activeProfile)
                    .onDuplicateKeyUpdate()
                    .set(Tables.MYTHICRPG_PLAYER.NAME, profile.getName())
                    .set(Tables.MYTHICRPG_PLAYER.ACTIVE_PROFILE, activeProfile)
                    .execute();

            // Each cached profile is written with its own batch. A RuntimeException from one
            // profile propagates out of the loop, so later profiles are skipped and true is
            // returned only when every profile succeeded.
            for (Profile profileComponent : profile.getCachedProfiles()) {
                this.saveProfileSync(db, profileComponent);
            }
        }

        return true;
    }

    /**
     * Each dirty flag is read and cleared before the queries are built, so a change made while the
     * batch runs sets the flag again and is written on the next save. Example: with only points
     * dirty, the batch holds just the point-data queries. With no flag set, the list stays empty
     * and no query is sent.
     */
    private void saveProfileSync(@NotNull DSLContext db, @NotNull Profile profile) {
        List<Query> queries = new ArrayList<>();
        boolean saveArchetypes = profile.isDirtyArchetypes();
        profile.setDirtyArchetypes(false);
        boolean saveBindings = profile.isDirtyBindings();
        profile.setDirtyBindings(false);
        boolean savePoints = profile.isDirtyPoints();
        profile.setDirtyPoints(false);
        // Inventory and balance share one set of swap-snapshot queries, so either flag writes the
        // whole snapshot and both flags are cleared together.
        boolean saveSwapSnapshot = profile.isDirtyInventory() || profile.isDirtyBalance();
        profile.setDirtyInventory(false);
        profile.setDirtyBalance(false);
        boolean saveWaystones = profile.isDirtyWaystones();
        profile.setDirtyWaystones(false);
        boolean saveRespawnWaystone = profile.isDirtyRespawnWaystone();
        profile.setDirtyRespawnWaystone(false);
        try {
            if (saveArchetypes) {
                Log.info("+ Saving Archetype Data");
                queries.addAll(ProfilePersistenceQueries.buildSaveAssignedArchetypeQueries(db, profile));
                queries.addAll(ProfilePersistenceQueries.buildSaveArchetypeDataQueries(db, profile));
                queries.addAll(ProfilePersistenceQueries.buildSaveTalentTreeQueries(db, profile));
            }
            if (saveBindings) {
                Log.info("+ Saving Bindings");
                queries.addAll(this.getSaveBindingsForProfileQueries(db, profile));
            }

            if (savePoints) {
                Log.info("+ Saving Point Data");
                queries.addAll(ProfilePersistenceQueries.buildSavePointDataQueries(db, profile));
            }

            if (saveSwapSnapshot) {
                Log.info("+ Saving Swap Snapshot");
                queries.addAll(ProfilePersistenceQueries.buildSaveSwapSnapshotQueries(db, profile));
            }

            if (saveWaystones) {
                Log.info("+ Saving Waystones");
                queries.addAll(WaystonePersistence.buildSaveWaystoneQueries(db, profile));
            }

            if (saveRespawnWaystone) {
                Log.info("+ Saving Respawn Waystone");
                queries.add(WaystonePersistence.buildSaveRespawnWaystoneQuery(db, profile));
            }

            // Skips the database round trip when nothing was dirty.
            if (!queries.isEmpty()) {
                Log.info("Saving profile {0}", profile.getProfileId());
                db.batch(queries).execute();
            }
        } catch (RuntimeException ex) {
            // Mark the unsaved parts dirty again so a later save retries them
            if (saveArchetypes) {
                profile.setDirtyArchetypes(true);
            }
            if (saveBindings) {
                profile.setDirtyBindings(true);
            }
            if (savePoints) {
                profile.setDirtyPoints(true);
            }
            if (saveSwapSnapshot) {
                profile.setDirtyInventory(true);
                profile.setDirtyBalance(true);
            }
            if (saveWaystones) {
                profile.setDirtyWaystones(true);
            }
            if (saveRespawnWaystone) {
                profile.setDirtyRespawnWaystone(true);
            }
            // Rethrows after the captured flags are restored, which aborts the caller's loop over
            // cached profiles.
            throw ex;
        }
    }

    /**
     * The player row is upserted first, so the profile row is written for a player that already
     * has its player row.
     */
    public @NotNull Promise<Boolean> createProfile(@NotNull ProfileWrapper profileWrapper, @NotNull UUID profileId, int slotId) {
        return this.profileOperations.submit(profileId, () -> {
            DSLContext db = this.getConnector().open();

            byte[] playerIdBytes = DashedUUIDs.toBytes(profileWrapper.getUniqueId());
            byte[] profileIdBytes = DashedUUIDs.toBytes(profileId);
            byte[] activeProfile = profileWrapper.getActiveProfileId() != null ? DashedUUIDs.toBytes(profileWrapper.getActiveProfileId()) : null;

            db.insertInto(Tables.MYTHICRPG_PLAYER,
                            Tables.MYTHICRPG_PLAYER.PLAYER_UUID,
                            Tables.MYTHICRPG_PLAYER.NAME,
                            Tables.MYTHICRPG_PLAYER.ACTIVE_PROFILE
                    )
                    .values(DashedUUIDs.toBytes(profileWrapper.getUniqueId()), profileWrapper.getName(), activeProfile)
                    .onDuplicateKeyUpdate()
                    .set(Tables.MYTHICRPG_PLAYER.NAME, profileWrapper.getName())
                    .set(Tables.MYTHICRPG_PLAYER.ACTIVE_PROFILE, activeProfile)
                    .execute();

            // On a duplicate key only PROFILE_UUID is rewritten. slotId is narrowed to short, so
            // values above 32767 wrap, for example 40000 becomes -25536.
            db.insertInto(Tables.MYTHICRPG_PROFILE,
                            Tables.MYTHICRPG_PROFILE.PLAYER_UUID,
                            Tables.MYTHICRPG_PROFILE.PROFILE_UUID,
                            Tables.MYTHICRPG_PROFILE.SLOT
                    )
                    .values(playerIdBytes, profileIdBytes, (short) slotId)
                    .onDuplicateKeyUpdate()
                    .set(Tables.MYTHICRPG_PROFILE.PROFILE_UUID, profileIdBytes)
                    .execute();
            return true;
        });
    }

    /**
     * Deletes only the profile row matching both ids and returns true whether or not any row was
     * removed, since the affected count is ignored.
     */
    public @NotNull Promise<Boolean> deleteProfile(@NotNull ProfileWrapper profileWrapper, @NotNull UUID profileId) {
        return this.profileOperations.submit(profileId, () -> {
            DSLContext db = this.getConnector().open();

            byte[] playerIdBytes = DashedUUIDs.toBytes(profileWrapper.getUniqueId());
            byte[] profileIdBytes = DashedUUIDs.toBytes(profileId);

            db.deleteFrom(Tables.MYTHICRPG_PROFILE)
                    .where(Tables.MYTHICRPG_PROFILE.PLAYER_UUID.eq(playerIdBytes))
                    .and(Tables.MYTHICRPG_PROFILE.PROFILE_UUID.eq(profileIdBytes))
                    .execute();
            return true;
        });
    }

    /**
     * Both inserts run in one transaction, so the spell and its source are stored together or not
     * at all. A null sourceData is stored as an empty string, the same conversion
     * removeSpellSourceFromProfile uses to match it.
     */
    public @NotNull Promise<Boolean> addSpellToProfile(@NotNull Profile profile, @NotNull String spellName, int level, SpellSource source, String sourceData) {
        return this.profileOperations.submit(profile.getProfileId(), () -> {
            byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());

            Log.info("addSpellToProfile {0}", profile.getProfileId());
            DSLContext db = this.getConnector().open();
            db.transaction(configuration -> {
                DSLContext context = DSL.using(configuration);
                // An existing spell row is left as is, since the same spell can be granted by
                // several sources.
                context.insertInto(Tables.MYTHICRPG_PROFILE_SPELL,
                                Tables.MYTHICRPG_PROFILE_SPELL.PROFILE_UUID,
                                Tables.MYTHICRPG_PROFILE_SPELL.SPELL_ID
                        )
                        .values(profileIdBytes, spellName)
                        .onConflictDoNothing()
                        .execute();
                // On a duplicate source row the level becomes the greater of the stored and new
                // values, so this path never lowers it. Stored 3 and added 2 keeps 3; added 5
                // stores 5.
                context.insertInto(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE,
                                Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.PROFILE_UUID,
                                Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.SPELL_ID,
                                Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.LEVEL,
                                Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.SOURCE_TYPE,
                                Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.SOURCE_DATA
                        )
                        .values(profileIdBytes, spellName, level, source.toString(), Objects.toString(sourceData, ""))
                        .onDuplicateKeyUpdate()
                        .set(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.LEVEL, DSL.greatest(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.LEVEL, DSL.val(level)))
                        .execute();
            });
            return true;
        });
    }

    /**
     * Deletes the spell row only; this statement leaves the spell's rows in the source table
     * alone.
     */
    public @NotNull Promise<Boolean> removeSpellFromProfile(@NotNull Profile profile, @NotNull String spellName) {
        return this.profileOperations.submit(profile.getProfileId(), () -> {
            DSLContext db = this.getConnector().open();

            byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());
            db.deleteFrom(Tables.MYTHICRPG_PROFILE_SPELL)
                    .where(Tables.MYTHICRPG_PROFILE_SPELL.PROFILE_UUID.eq(profileIdBytes))
                    .and(Tables.MYTHICRPG_PROFILE_SPELL.SPELL_ID.eq(spellName))
                    .execute();
            return true;
        });
    }

    /**
     * The source type and data must match what was stored. A null sourceData matches the empty
     * string written by addSpellToProfile.
     */
    public @NotNull Promise<Boolean> removeSpellSourceFromProfile(@NotNull Profile profile, @NotNull String spellName, @NotNull SpellSource source, String sourceData) {
        return this.profileOperations.submit(profile.getProfileId(), () -> {
            DSLContext db = this.getConnector().open();

            byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());
            db.deleteFrom(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE)
                    .where(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.PROFILE_UUID.eq(profileIdBytes))
                    .and(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.SPELL_ID.eq(spellName))
                    .and(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.SOURCE_TYPE.eq(source.toString()))
                    .and(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.SOURCE_DATA.eq(Objects.toString(sourceData, "")))
                    .execute();
            return true;
        });
    }

    /**
     * Unlike saveProfileSync, the bindings flag is cleared only after the batch succeeds. If the
     * batch throws, the flag is left as it was and the promise fails.
     */
    public @NotNull Promise<Boolean> saveBindingsForProfile(@NotNull Profile profile) {
        return Promise.supplyingAsync(() -> {
            DSLContext db = this.getConnector().open();

            List<Query> queries = this.getSaveBindingsForProfileQueries(db, profile);
            db.batch(queries).execute();
            profile.setDirtyBindings(false);
            return true;
        });
    }

    @NotNull
    private List<Query> getSaveBindingsForProfileQueries(@NotNull DSLContext db, @NotNull Profile profile) {
        byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());
        List<Query> queries = new ArrayList<>();
        queries.add(db.deleteFrom(Tables.MYTHICRPG_PROFILE_BINDING)
                .where(Tables.MYTHICRPG_PROFILE_BINDING.PROFILE_UUID.eq(profileIdBytes)));

        for (Map.Entry<Integer, String> entry : profile.getActionBarSkills().entrySet()) {
            queries.add(db.insertInto(Tables.MYTHICRPG_PROFILE_BINDING,
                            Tables.MYTHICRPG_PROFILE_BINDING.PROFILE_UUID,
                            Tables.MYTHICRPG_PROFILE_BINDING.SLOT,
                            Tables.MYTHICRPG_PROFILE_BINDING.SPELL
                    )
                    .values(profileIdBytes, entry.getKey(), entry.getValue())
                    .onDuplicateKeyUpdate()
                    .set(Tables.MYTHICRPG_PROFILE_BINDING.SPELL, entry.getValue()));
        }
        return queries;
    }

    private @NotNull Object getSaveLock(@NotNull UUID playerId) {
        // computeIfAbsent on ConcurrentHashMap is atomic, so concurrent callers for the same UUID
        // always receive the same monitor object.
        return this.saveLocks.computeIfAbsent(playerId, ignored -> new Object());
    }

    /**
     * Deletes a single slot's binding directly, outside both the profile queue and the player
     * lock.
     */
    public @NotNull Promise<Boolean> removeBindingFromProfile(@NotNull Profile profile, int slot) {
        return Promise.supplyingAsync(() -> {
            DSLContext db = this.getConnector().open();
            byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());
            db.deleteFrom(Tables.MYTHICRPG_PROFILE_BINDING)
                    .where(Tables.MYTHICRPG_PROFILE_BINDING.PROFILE_UUID.eq(profileIdBytes))
                    .and(Tables.MYTHICRPG_PROFILE_BINDING.SLOT.eq(slot))
                    .execute();
            return true;
        });
    }

    /**
     * Deletes every binding row for the profile without touching its dirty-bindings flag.
     */
    public @NotNull Promise<Boolean> removeBindingsFromProfile(@NotNull Profile profile) {
        return Promise.supplyingAsync(() -> {
            DSLContext db = this.getConnector().open();
            byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());
            db.deleteFrom(Tables.MYTHICRPG_PROFILE_BINDING)
                    .where(Tables.MYTHICRPG_PROFILE_BINDING.PROFILE_UUID.eq(profileIdBytes))
                    .execute();
            return true;
        });
    }

    /**
     * Any Throwable is logged and turned into false. The inventory and balance flags are cleared
     * before the queries are built and set again if the batch fails.
     */
    public @NotNull Promise<Boolean> saveProfileSwapSnapshot(@NotNull Profile profile) {
        return Promise.supplyingAsync(() -> {
            // The connection is opened outside the try, so a failure there fails the promise
            // instead of returning false.
            DSLContext db = this.getConnector().open();
            try {
                profile.setDirtyInventory(false);
                profile.setDirtyBalance(false);
                db.batch(ProfilePersistenceQueries.buildSaveSwapSnapshotQueries(db, profile)).execute();
                return true;
            } catch (Throwable ex) {
                profile.setDirtyInventory(true);
                profile.setDirtyBalance(true);
                Log.error("Failed to persist profile swap snapshot: {0}", ex.getMessage());
                return false;
            }
        });
    }

    /**
     * Raw MySQL upsert: on a duplicate key, values(last_swap_millis) takes the value from the
     * attempted insert, and only that column changes. Errors are logged and reported as false, but
     * a failure opening the connection still fails the promise.
     */
    public @NotNull Promise<Boolean> saveProfileSwapCooldown(@NotNull Profile profile, @NotNull String archetypeGroup, long lastSwapMillis) {
        return Promise.supplyingAsync(() -> {
            DSLContext db = this.getConnector().open();
            byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());
            try {
                db.execute(
                        "insert into mythicrpg_profile_swap_cooldown (profile_uuid, archetype_group, last_swap_millis) values (?, ?, ?) on duplicate key update last_swap_millis = values(last_swap_millis)",
                        profileIdBytes,
                        archetypeGroup,
                        lastSwapMillis
                );
                return true;
            } catch (Throwable ex) {
                Log.error("Failed to persist archetype swap cooldown: {0}", ex.getMessage());
                return false;
            }
        });
    }

    @NotNull
    public Promise<List<FriendEntry>> loadFriends(@NotNull UUID playerId) {
        return Promise.supplyingAsync(() -> {
            DSLContext db = this.getConnector().open();
            // Reads outside the player lock; the query itself is built and run by
            // FriendPersistenceQueries.
            return FriendPersistenceQueries.loadFriends(db, playerId);
        });
    }

    @NotNull
    public Promise<Boolean> addFriend(@NotNull UUID playerId, String playerName, @NotNull UUID friendId, String friendName) {
        return Promise.supplyingAsync(() -> {
            synchronized (this.getSaveLock(playerId)) {
                DSLContext db = this.getConnector().open();
                db.batch(FriendPersistenceQueries.buildAddFriendQueries(
                        db,
                        playerId,
                        playerName,
                        friendId,
                        friendName,
                        System.currentTimeMillis()
                )).execute();
                return true;
            }
        });
    }

    @NotNull
    public Promise<Boolean> removeFriend(@NotNull UUID playerId, @NotNull UUID friendId) {
        return Promise.supplyingAsync(() -> {
            synchronized (this.getSaveLock(playerId)) {
                DSLContext db = this.getConnector().open();
                db.batch(FriendPersistenceQueries.buildRemoveFriendQueries(db, playerId, friendId)).execute();
                return true;
            }
        });
    }
}

/*
 * Turns a profile's in-memory state into ordered lists of jOOQ queries for the profile tables, all
 * keyed by the profile UUID in byte form. Nothing is executed here. Most builders delete every row
 * for the profile and then insert the current rows, so each list must run in order, or a delete
 * would wipe the new inserts. Archetype data instead upserts each unlocked archetype and deletes
 * only the forgotten ones. The swap snapshot is a single upsert or a single delete.
 */
package io.lumine.mythicrpg.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.Query;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;
import io.lumine.mythicrpg.profiles.ProfilePointData;
import io.lumine.mythicrpg.profiles.ProfileTalentTreeData;
import io.lumine.mythicrpg.storage.sql.jooq.Tables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Query-construction helpers for saving profiles. The methods take a {@link DSLContext} and return
 * ready-to-run {@link Query} batches for the caller to execute.
 */
final class ProfilePersistenceQueries {

    private ProfilePersistenceQueries() {}

    /**
     * Rewrites the assigned-archetype rows: one delete, then one insert for each
     * group-to-archetype pair in getCurrentArchetypes.
     */
    static List<Query> buildSaveAssignedArchetypeQueries(DSLContext db, Profile profile) {
        byte[] profileUuid = DashedUUIDs.toBytes(profile.getProfileId());

        List<Query> queries = new ArrayList<>();

        // The delete comes first so that groups no longer assigned disappear. An empty map
        // therefore leaves the profile with no assigned rows.
        queries.add(db.deleteFrom(Tables.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED)
                .where(Tables.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED.PROFILE_UUID.eq(profileUuid)));

        for (Map.Entry<String, String> entry : profile.getCurrentArchetypes().entrySet()) {
            // Entries with a null or blank key or value are skipped. For example, a map of two
            // entries where one has a blank value yields the delete plus one insert.
            if (entry.getKey() == null || entry.getKey().isBlank()
                    || entry.getValue() == null || entry.getValue().isBlank()) continue;
            queries.add(db.insertInto(Tables.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED,
                            Tables.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED.PROFILE_UUID,
                            Tables.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED.ARCHETYPE_GROUP,
                            Tables.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED.ARCHETYPE)
                    .values(profileUuid, entry.getKey(), entry.getValue()));
        }

        return queries;
    }

    /**
     * Unlike the other builders, this one does not clear every row for the profile. Stored
     * archetypes that are neither forgotten nor unlocked are left untouched.
     */
    static List<Query> buildSaveArchetypeDataQueries(DSLContext db, Profile profile) {
        byte[] profileUuid = DashedUUIDs.toBytes(profile.getProfileId());

        List<Query> queries = new ArrayList<>();

        // The delete is added only when forgotten ids exist, which also keeps an IN clause with an
        // empty list out of the batch.
        if (!profile.getForgottenArchetypes().isEmpty()) {
            queries.add(db.deleteFrom(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA)
                    .where(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.PROFILE_UUID.eq(profileUuid))
                    .and(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.ARCHETYPE_ID
                            .in(profile.getForgottenArchetypes())));
        }

        // Unlocked archetypes are held in a map of maps. Each inner value becomes its own query,
        // and the outer keys are never written.
        for (Map<String, ProfileArchetypeData> nameMap : profile.getUnlockedArchetypes().values()) {
            for (ProfileArchetypeData archData : nameMap.values()) {
                // When the insert hits a duplicate key, source, source data, level and experience
                // are overwritten with the current values, and the key columns stay as they are.
                queries.add(db.insertInto(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA,
                                Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.PROFILE_UUID,
                                Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.ARCHETYPE_ID,
                                Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.SOURCE,
                                Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.SOURCEDATA,
                                Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.LEVEL,
                                Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.EXPERIENCE)
                        .values(profileUuid,
                                archData.getArchetypeId(),
                                archData.getSource().toString(),
                                archData.getSourceData(),
                                archData.getLevel(),
                                archData.getExperience())
                        .onDuplicateKeyUpdate()
                        .set(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.SOURCE, archData.getSource().toString())
                        .set(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.SOURCEDATA, archData.getSourceData())
                        .set(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.LEVEL, archData.getLevel())
                        .set(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.EXPERIENCE, archData.getExperience()));
            }
        }

        return queries;
    }

    /**
     * Replaces all talent rows for the profile: one delete, then inserts for the talents of every
     * tree.
     */
    static List<Query> buildSaveTalentTreeQueries(DSLContext db, Profile profile) {
        byte[] profileUuid = DashedUUIDs.toBytes(profile.getProfileId());

        List<Query> queries = new ArrayList<>();

        queries.add(db.deleteFrom(Tables.MYTHICRPG_PROFILE_TALENT)
                .where(Tables.MYTHICRPG_PROFILE_TALENT.PROFILE_UUID.eq(profileUuid)));

        for (ProfileTalentTreeData treeData : profile.getTalentTrees().values()) {
            appendTalentTreeInsertQueries(db, profileUuid, treeData, queries);
        }

        return queries;
    }

    /**
     * Appends to the caller's list rather than returning a list, so every tree's inserts land
     * after the one delete.
     */
    private static void appendTalentTreeInsertQueries(DSLContext db, byte[] profileUuid,
                                                     ProfileTalentTreeData treeData,
                                                     List<Query> queries) {
        // A null tree, or one with a null or blank id, adds nothing. Because the delete has
        // already run, its talents end up with no stored rows.
        if (treeData == null) return;

        String treeId = treeData.getTalentTreeId();
        if (treeId == null || treeId.isBlank()) return;

        for (Map.Entry<String, Integer> talentEntry : treeData.getTalentTree().entrySet()) {
            // Only talents with positive points are stored, so a map of {a: 2, b: 0} inserts a row
            // for a alone.
            if (talentEntry.getValue() == null || talentEntry.getValue() <= 0) continue;
            queries.add(db.insertInto(Tables.MYTHICRPG_PROFILE_TALENT,
                            Tables.MYTHICRPG_PROFILE_TALENT.PROFILE_UUID,
                            Tables.MYTHICRPG_PROFILE_TALENT.TALENTTREE_ID,
                            Tables.MYTHICRPG_PROFILE_TALENT.TALENT,
                            Tables.MYTHICRPG_PROFILE_TALENT.POINTS)
                    .values(profileUuid, treeId, talentEntry.getKey(), talentEntry.getValue()));
        }
    }

    /**
     * Saves the profile's inventory and balance snapshot, or deletes the stored
     * snapshot when neither is set.
     */
    static List<Query> buildSaveSwapSnapshotQueries(DSLContext db, Profile profile) {
        byte[] profileUuid = DashedUUIDs.toBytes(profile.getProfileId());
        String inventoryData = profile.getInventorySnapshot();
        Double balance = profile.getBalanceSnapshot();

        List<Query> queries = new ArrayList<>();
        // With both values null there is no snapshot, so the row is removed. If only one is set,
        // the row is upserted and the other column is written as null.
        if (inventoryData == null && balance == null) {
            queries.add(db.query(
                    "delete from mythicrpg_profile_inventory where profile_uuid = ?",
                    profileUuid));
        } else {
            // On a duplicate key, both inventory_data and balance_snapshot are replaced with the
            // new values.
            queries.add(db.query(
                    "insert into mythicrpg_profile_inventory"
                            + " (profile_uuid, inventory_data, balance_snapshot)"
                            + " values (?, ?, ?)"
                            + " on duplicate key update inventory_data = values(inventory_data),"
                            + " balance_snapshot = values(balance_snapshot)",
                    profileUuid, inventoryData, balance));
        }
        return queries;
    }

    /**
     * Rebuilds the point data: clears the per-archetype point rows and the point totals, then
     * reinserts a total for each point type, followed by that type's archetype breakdown.
     */
    static List<Query> buildSavePointDataQueries(DSLContext db, Profile profile) {
        byte[] profileUuid = DashedUUIDs.toBytes(profile.getProfileId());

        List<Query> queries = new ArrayList<>();

        // Both deletes sit ahead of every insert in the list, and the per-archetype table is
        // cleared before the totals table.
        queries.add(db.deleteFrom(Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE)
                .where(Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE.PROFILE_UUID.eq(profileUuid)));
        queries.add(db.deleteFrom(Tables.MYTHICRPG_PROFILE_POINT_DATA)
                .where(Tables.MYTHICRPG_PROFILE_POINT_DATA.PROFILE_UUID.eq(profileUuid)));

        for (Map.Entry<String, ProfilePointData> pointEntry : profile.getPoints().entrySet()) {
            String pointType = pointEntry.getKey();
            ProfilePointData pointData = pointEntry.getValue();

            // A null or empty point entry writes neither its total nor any archetype rows.
            if (pointData == null || pointData.isEmpty()) continue;

            queries.add(db.insertInto(Tables.MYTHICRPG_PROFILE_POINT_DATA,
                            Tables.MYTHICRPG_PROFILE_POINT_DATA.PROFILE_UUID,
                            Tables.MYTHICRPG_PROFILE_POINT_DATA.POINT_TYPE,
                            Tables.MYTHICRPG_PROFILE_POINT_DATA.EARNED_POINTS,
                            Tables.MYTHICRPG_PROFILE_POINT_DATA.SPENT_POINTS)
                    .values(profileUuid, pointType, pointData.getEarnedPoints(), pointData.getSpentPoints()));

            // Per-archetype earnings that are null or not positive are skipped. For example, {x:
            // 3, y: 0} adds one row, for x.
            for (Map.Entry<String, Integer> archetypePointsEntry : pointData.getEarnedFromArchetypes().entrySet()) {
                if (archetypePointsEntry.getValue() == null || archetypePointsEntry.getValue() <= 0) continue;
                queries.add(db.insertInto(Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE,
                                Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE.PROFILE_UUID,
                                Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE.POINT_TYPE,
                                Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE.ARCHETYPE,
                                Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE.POINTS)
                        .values(profileUuid, pointType, archetypePointsEntry.getKey(), archetypePointsEntry.getValue()));
            }
        }

        return queries;
    }
}

/*
 * Builds raw SQL queries for a profile's waystones, which the caller adds to its batch instead of
 * running them here. Discovered waystones are saved by deleting the profile's rows and reinserting
 * the current set, and the respawn choice is one update on the profile row.
 */
package io.lumine.mythicrpg.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.Query;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.waypoints.WaystoneProfileEntry;

import java.util.ArrayList;
import java.util.List;

public final class WaystonePersistence {

    private WaystonePersistence() {
    }

    /**
     * The delete comes first, so the stored set ends up equal to the map. Example: two discovered
     * waystones give three queries; none gives only the delete. State is stored by enum name.
     */
    public static List<Query> buildSaveWaystoneQueries(DSLContext db, Profile profile) {
        byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());
        List<Query> queries = new ArrayList<>();
        queries.add(db.query("delete from mythicrpg_profile_waystone where profile_uuid = ?", profileIdBytes));

        for (WaystoneProfileEntry entry : profile.getDiscoveredWaystones().values()) {
            queries.add(db.query(
                    "insert into mythicrpg_profile_waystone (profile_uuid, waystone_id, state, discovered_at) values (?, ?, ?, ?)",
                    profileIdBytes,
                    entry.getWaystoneId(),
                    entry.getState().name(),
                    entry.getDiscoveredAt()
            ));
        }
        return queries;
    }

    /**
     * Updates the existing profile row; if no row has this profile id, nothing changes.
     */
    public static Query buildSaveRespawnWaystoneQuery(DSLContext db, Profile profile) {
        byte[] profileIdBytes = DashedUUIDs.toBytes(profile.getProfileId());
        return db.query(
                "update mythicrpg_profile set respawn_waystone_id = ? where profile_uuid = ?",
                profile.getRespawnWaystoneId(),
                profileIdBytes
        );
    }
}

/*
 * Maps one row of the profile point data table onto a jOOQ updatable record. A byte-array profile
 * id and a point type form the primary key, and two integer counters, earned and spent, sit at
 * positions 2 and 3. The record keeps the two counters apart and derives no remaining amount from
 * them. Setters mark columns touched, and the base class writes touched columns on store and finds
 * the row by its key.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record2;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfilePointData;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfilePointDataRecord extends UpdatableRecordImpl<SQLProfilePointDataRecord> {

    private static final long serialVersionUID = 1L;

    public void setProfileUuid(byte[] value) {
        set(0, value);
    }

    public byte[] getProfileUuid() {
        return (byte[]) get(0);
    }

    public void setPointType(String value) {
        set(1, value);
    }

    public String getPointType() {
        return (String) get(1);
    }

    public void setEarnedPoints(Integer value) {
        set(2, value);
    }

    public Integer getEarnedPoints() {
        return (Integer) get(2);
    }

    public void setSpentPoints(Integer value) {
        set(3, value);
    }

    public Integer getSpentPoints() {
        return (Integer) get(3);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Record2<byte[], String> key() {
        // The key is two columns, profile id then point type, so each profile has at most one row
        // per point type.
        return (Record2) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfilePointDataRecord
     */
    public SQLProfilePointDataRecord() {
        super(SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA);
    }

    /**
     * Create a detached, initialised SQLProfilePointDataRecord
     */
    public SQLProfilePointDataRecord(byte[] profileUuid, String pointType, Integer earnedPoints, Integer spentPoints) {
        super(SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA);

        setProfileUuid(profileUuid);
        setPointType(pointType);
        setEarnedPoints(earnedPoints);
        setSpentPoints(spentPoints);
        // Null counters for NOT NULL columns are un-touched, so an insert leaves them to their
        // defaults.
        resetTouchedOnNotNull();
    }
}

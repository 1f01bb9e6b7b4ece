/*
 * Maps one row of the profile point archetype table onto a jOOQ updatable record: a byte-array
 * profile id, a point type, an archetype and a points count at positions 0 to 3. The first three
 * columns form the primary key, so points is the one value an update by key changes in place.
 * Setters mark columns touched, and the base class builds insert or update statements from those
 * marks.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record3;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfilePointArchetype;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfilePointArchetypeRecord extends UpdatableRecordImpl<SQLProfilePointArchetypeRecord> {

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

    public void setArchetype(String value) {
        set(2, value);
    }

    public String getArchetype() {
        return (String) get(2);
    }

    // Boxed Integer, so a null count can be held; unboxing a null from getPoints throws
    // NullPointerException.
    public void setPoints(Integer value) {
        set(3, value);
    }

    public Integer getPoints() {
        return (Integer) get(3);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Record3<byte[], String, String> key() {
        return (Record3) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfilePointArchetypeRecord
     */
    public SQLProfilePointArchetypeRecord() {
        super(SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE);
    }

    /**
     * Create a detached, initialised SQLProfilePointArchetypeRecord
     */
    public SQLProfilePointArchetypeRecord(byte[] profileUuid, String pointType, String archetype, Integer points) {
        super(SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE);

        setProfileUuid(profileUuid);
        setPointType(pointType);
        setArchetype(archetype);
        setPoints(points);
        // Leaves null values in NOT NULL columns untouched, so an insert lets the database fill
        // them.
        resetTouchedOnNotNull();
    }
}

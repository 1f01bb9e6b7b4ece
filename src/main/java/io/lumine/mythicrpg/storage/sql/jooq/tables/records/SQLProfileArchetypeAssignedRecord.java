/*
 * Maps one row of the profile archetype assignment table onto a jOOQ updatable record, with
 * positions 0 to 2 holding the profile's byte-array id, the group and the archetype. Setters write
 * into the base record's values and mark the column as touched. The base class then builds insert
 * or update statements from the touched columns and finds the row by its two-column key.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record2;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileArchetypeAssigned;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfileArchetypeAssignedRecord extends UpdatableRecordImpl<SQLProfileArchetypeAssignedRecord> {

    private static final long serialVersionUID = 1L;

    public void setProfileUuid(byte[] value) {
        set(0, value);
    }

    public byte[] getProfileUuid() {
        return (byte[]) get(0);
    }

    public void setArchetypeGroup(String value) {
        set(1, value);
    }

    public String getArchetypeGroup() {
        return (String) get(1);
    }

    public void setArchetype(String value) {
        set(2, value);
    }

    public String getArchetype() {
        return (String) get(2);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Record2<byte[], String> key() {
        // The key pairs the byte array column with one of the two text columns, so one profile can
        // hold several rows that differ in that text value.
        return (Record2) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfileArchetypeAssignedRecord
     */
    public SQLProfileArchetypeAssignedRecord() {
        super(SQLProfileArchetypeAssigned.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED);
    }

    /**
     * Create a detached, initialised SQLProfileArchetypeAssignedRecord
     */
    public SQLProfileArchetypeAssignedRecord(byte[] profileUuid, String archetypeGroup, String archetype) {
        super(SQLProfileArchetypeAssigned.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED);

        setProfileUuid(profileUuid);
        setArchetypeGroup(archetypeGroup);
        setArchetype(archetype);
        // Null arguments for NOT NULL columns stay untouched, so an insert does not send them.
        resetTouchedOnNotNull();
    }
}

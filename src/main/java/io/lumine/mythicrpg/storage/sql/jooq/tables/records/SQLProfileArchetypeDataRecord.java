/*
 * Maps one row of the profile archetype data table onto a jOOQ updatable record with seven
 * columns, read and written by position 0 to 6. The primary key covers the byte-array profile id
 * and all three text columns: archetype id, source and source data. Level, experience and the
 * unlocked byte are therefore the only values an update by key can change without changing the key
 * itself. Setters mark each column touched, and the base class writes only touched columns.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record4;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileArchetypeData;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfileArchetypeDataRecord extends UpdatableRecordImpl<SQLProfileArchetypeDataRecord> {

    private static final long serialVersionUID = 1L;

    public void setProfileUuid(byte[] value) {
        set(0, value);
    }

    public byte[] getProfileUuid() {
        return (byte[]) get(0);
    }

    public void setArchetypeId(String value) {
        set(1, value);
    }

    public String getArchetypeId() {
        return (String) get(1);
    }

    // Boxed Integer, so a null level can be held until the row is stored; unboxing a null from
    // getLevel throws NullPointerException.
    public void setLevel(Integer value) {
        set(2, value);
    }

    public Integer getLevel() {
        return (Integer) get(2);
    }

    public void setExperience(Double value) {
        set(3, value);
    }

    public Double getExperience() {
        return (Double) get(3);
    }

    public void setSource(String value) {
        set(4, value);
    }

    public String getSource() {
        return (String) get(4);
    }

    public void setSourcedata(String value) {
        set(5, value);
    }

    public String getSourcedata() {
        return (String) get(5);
    }

    public void setUnlocked(Byte value) {
        set(6, value);
    }

    public Byte getUnlocked() {
        return (Byte) get(6);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Record4<byte[], String, String, String> key() {
        // Casting to Record4 only narrows the base key type to the four key columns in table
        // order.
        return (Record4) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfileArchetypeDataRecord
     */
    public SQLProfileArchetypeDataRecord() {
        super(SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA);
    }

    /**
     * Create a detached, initialised SQLProfileArchetypeDataRecord
     */
    public SQLProfileArchetypeDataRecord(byte[] profileUuid, String archetypeId, Integer level, Double experience, String source, String sourcedata, Byte unlocked) {
        super(SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA);

        setProfileUuid(profileUuid);
        setArchetypeId(archetypeId);
        setLevel(level);
        setExperience(experience);
        setSource(source);
        setSourcedata(sourcedata);
        setUnlocked(unlocked);
        // Drops the touched mark from null arguments in NOT NULL columns, so an insert leaves
        // those columns to their defaults.
        resetTouchedOnNotNull();
    }
}

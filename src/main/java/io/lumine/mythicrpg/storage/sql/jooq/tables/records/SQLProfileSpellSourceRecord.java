/*
 * Maps one row of the profile spell source table onto a jOOQ updatable record with five columns at
 * positions 0 to 4. The primary key is the byte-array profile id, the spell id, the source type
 * and the source data. One spell can therefore have several rows for one profile, one per distinct
 * source, and level is the only non-key value. Setters mark columns touched, and the base class
 * writes those on store or insert.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record4;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileSpellSource;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfileSpellSourceRecord extends UpdatableRecordImpl<SQLProfileSpellSourceRecord> {

    private static final long serialVersionUID = 1L;

    public void setProfileUuid(byte[] value) {
        set(0, value);
    }

    public byte[] getProfileUuid() {
        return (byte[]) get(0);
    }

    public void setSpellId(String value) {
        set(1, value);
    }

    public String getSpellId() {
        return (String) get(1);
    }

    public void setSourceType(String value) {
        set(2, value);
    }

    public String getSourceType() {
        return (String) get(2);
    }

    public void setSourceData(String value) {
        set(3, value);
    }

    public String getSourceData() {
        return (String) get(3);
    }

    // Boxed Integer; unboxing a null level from getLevel throws NullPointerException.
    public void setLevel(Integer value) {
        set(4, value);
    }

    public Integer getLevel() {
        return (Integer) get(4);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Record4<byte[], String, String, String> key() {
        // Narrows the base key to the four key columns, which are all the columns except level.
        return (Record4) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfileSpellSourceRecord
     */
    public SQLProfileSpellSourceRecord() {
        super(SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE);
    }

    /**
     * Create a detached, initialised SQLProfileSpellSourceRecord
     */
    public SQLProfileSpellSourceRecord(byte[] profileUuid, String spellId, String sourceType, String sourceData, Integer level) {
        super(SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE);

        setProfileUuid(profileUuid);
        setSpellId(spellId);
        setSourceType(sourceType);
        setSourceData(sourceData);
        setLevel(level);
        // Null arguments in NOT NULL columns are un-touched, so an insert leaves them to their
        // defaults.
        resetTouchedOnNotNull();
    }
}

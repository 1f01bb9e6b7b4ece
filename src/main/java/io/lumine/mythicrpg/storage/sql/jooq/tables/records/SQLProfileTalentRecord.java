/*
 * Maps one row of the profile talent table onto a jOOQ updatable record: a byte-array profile id,
 * a talent tree id, a talent and a points count at positions 0 to 3. The first three columns form
 * the primary key, so each profile holds one row per talent within a tree. Points is the only
 * value an update by key changes in place. Setters mark columns touched for the base class to
 * write.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record3;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileTalent;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfileTalentRecord extends UpdatableRecordImpl<SQLProfileTalentRecord> {

    private static final long serialVersionUID = 1L;

    public void setProfileUuid(byte[] value) {
        set(0, value);
    }

    public byte[] getProfileUuid() {
        return (byte[]) get(0);
    }

    public void setTalenttreeId(String value) {
        set(1, value);
    }

    public String getTalenttreeId() {
        return (String) get(1);
    }

    public void setTalent(String value) {
        set(2, value);
    }

    public String getTalent() {
        return (String) get(2);
    }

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
        // Narrows the base key to the profile, tree and talent columns.
        return (Record3) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfileTalentRecord
     */
    public SQLProfileTalentRecord() {
        super(SQLProfileTalent.MYTHICRPG_PROFILE_TALENT);
    }

    /**
     * Create a detached, initialised SQLProfileTalentRecord
     */
    public SQLProfileTalentRecord(byte[] profileUuid, String talenttreeId, String talent, Integer points) {
        super(SQLProfileTalent.MYTHICRPG_PROFILE_TALENT);

        setProfileUuid(profileUuid);
        setTalenttreeId(talenttreeId);
        setTalent(talent);
        setPoints(points);
        // Null values in NOT NULL columns lose their touched mark, so an insert leaves them to
        // their defaults.
        resetTouchedOnNotNull();
    }
}

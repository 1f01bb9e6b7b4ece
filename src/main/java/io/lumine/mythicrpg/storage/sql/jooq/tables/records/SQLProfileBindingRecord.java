/*
 * Maps one row of the profile binding table onto a jOOQ table record addressed by column position
 * 0 to 3: a profile id, an integer slot, a spell name and a data string. Unlike the other records
 * here it extends TableRecordImpl and declares no primary key. It can therefore be inserted, but
 * it offers no store, update or delete by key.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.impl.TableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileBinding;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfileBindingRecord extends TableRecordImpl<SQLProfileBindingRecord> {

    private static final long serialVersionUID = 1L;

    public void setProfileUuid(byte[] value) {
        set(0, value);
    }

    public byte[] getProfileUuid() {
        return (byte[]) get(0);
    }

    public void setSlot(Integer value) {
        set(1, value);
    }

    public Integer getSlot() {
        return (Integer) get(1);
    }

    public void setSpell(String value) {
        set(2, value);
    }

    public String getSpell() {
        return (String) get(2);
    }

    public void setData(String value) {
        set(3, value);
    }

    public String getData() {
        return (String) get(3);
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfileBindingRecord
     */
    public SQLProfileBindingRecord() {
        super(SQLProfileBinding.MYTHICRPG_PROFILE_BINDING);
    }

    /**
     * Create a detached, initialised SQLProfileBindingRecord
     */
    public SQLProfileBindingRecord(byte[] profileUuid, Integer slot, String spell, String data) {
        super(SQLProfileBinding.MYTHICRPG_PROFILE_BINDING);

        setProfileUuid(profileUuid);
        setSlot(slot);
        setSpell(spell);
        setData(data);
        // Null arguments for NOT NULL columns are un-touched, so an insert skips them.
        resetTouchedOnNotNull();
    }
}

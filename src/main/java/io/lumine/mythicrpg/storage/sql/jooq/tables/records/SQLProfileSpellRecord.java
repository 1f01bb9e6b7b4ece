/*
 * Maps one row of the profile spell table onto a jOOQ updatable record addressed by position 0 and
 * 1: a byte-array profile id and a spell id. Both columns form the primary key, so the row only
 * records that the pair exists. There is no non-key value for an update to change, and changing
 * either column changes the key itself.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record2;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileSpell;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfileSpellRecord extends UpdatableRecordImpl<SQLProfileSpellRecord> {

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

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Record2<byte[], String> key() {
        return (Record2) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfileSpellRecord
     */
    public SQLProfileSpellRecord() {
        super(SQLProfileSpell.MYTHICRPG_PROFILE_SPELL);
    }

    /**
     * Create a detached, initialised SQLProfileSpellRecord
     */
    public SQLProfileSpellRecord(byte[] profileUuid, String spellId) {
        super(SQLProfileSpell.MYTHICRPG_PROFILE_SPELL);

        setProfileUuid(profileUuid);
        setSpellId(spellId);
        // Null arguments in NOT NULL columns are un-touched, so an insert skips them.
        resetTouchedOnNotNull();
    }
}

/*
 * Maps one row of the profile table onto a jOOQ updatable record: the owning player id, the
 * profile id, a short slot number and a name at positions 0 to 3. The primary key spans both
 * byte-array ids and the slot. Renaming therefore changes a non-key column, while changing the
 * slot changes the key itself. Setters mark columns touched, and the base class writes those on
 * store.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record3;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfile;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLProfileRecord extends UpdatableRecordImpl<SQLProfileRecord> {

    private static final long serialVersionUID = 1L;

    public void setPlayerUuid(byte[] value) {
        set(0, value);
    }

    public byte[] getPlayerUuid() {
        return (byte[]) get(0);
    }

    public void setProfileUuid(byte[] value) {
        set(1, value);
    }

    public byte[] getProfileUuid() {
        return (byte[]) get(1);
    }

    // Short column, so slot values must fit between -32768 and 32767.
    public void setSlot(Short value) {
        set(2, value);
    }

    public Short getSlot() {
        return (Short) get(2);
    }

    public void setName(String value) {
        set(3, value);
    }

    public String getName() {
        return (String) get(3);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Record3<byte[], byte[], Short> key() {
        return (Record3) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLProfileRecord
     */
    public SQLProfileRecord() {
        super(SQLProfile.MYTHICRPG_PROFILE);
    }

    /**
     * Create a detached, initialised SQLProfileRecord
     */
    public SQLProfileRecord(byte[] playerUuid, byte[] profileUuid, Short slot, String name) {
        super(SQLProfile.MYTHICRPG_PROFILE);

        setPlayerUuid(playerUuid);
        setProfileUuid(profileUuid);
        setSlot(slot);
        setName(name);
        // Un-touches null values in NOT NULL columns, so an insert leaves them to their defaults.
        resetTouchedOnNotNull();
    }
}

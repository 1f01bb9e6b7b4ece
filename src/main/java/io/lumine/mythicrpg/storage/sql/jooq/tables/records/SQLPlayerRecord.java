/*
 * Holds one row of the player table as a mutable jOOQ record. Each accessor reads or writes a
 * value by its column position, 0 to 3, so those positions must follow the table's field order.
 * Setters mark a column as touched, and the touched marks decide what a later insert or update
 * writes. The updatable base class stores, updates or deletes the row by its primary key.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables.records;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record1;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLPlayer;

import java.time.LocalDateTime;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class SQLPlayerRecord extends UpdatableRecordImpl<SQLPlayerRecord> {

    private static final long serialVersionUID = 1L;

    public void setPlayerUuid(byte[] value) {
        set(0, value);
    }

    public byte[] getPlayerUuid() {
        return (byte[]) get(0);
    }

    public void setName(String value) {
        set(1, value);
    }

    public String getName() {
        return (String) get(1);
    }

    public void setTimeCreated(LocalDateTime value) {
        set(2, value);
    }

    public LocalDateTime getTimeCreated() {
        return (LocalDateTime) get(2);
    }

    public void setActiveProfile(byte[] value) {
        set(3, value);
    }

    public byte[] getActiveProfile() {
        return (byte[]) get(3);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Record1<byte[]> key() {
        // The key is one byte array column, so the cast to Record1 only narrows the type returned
        // by the base class.
        return (Record1) super.key();
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached SQLPlayerRecord
     */
    public SQLPlayerRecord() {
        super(SQLPlayer.MYTHICRPG_PLAYER);
    }

    /**
     * Create a detached, initialised SQLPlayerRecord
     */
    public SQLPlayerRecord(byte[] playerUuid, String name, LocalDateTime timeCreated, byte[] activeProfile) {
        super(SQLPlayer.MYTHICRPG_PLAYER);

        setPlayerUuid(playerUuid);
        setName(name);
        setTimeCreated(timeCreated);
        setActiveProfile(activeProfile);
        // Un-touches null values in NOT NULL columns, so an insert leaves those columns to their
        // database defaults.
        resetTouchedOnNotNull();
    }
}

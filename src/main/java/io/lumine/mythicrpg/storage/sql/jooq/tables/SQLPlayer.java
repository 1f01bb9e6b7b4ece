/*
 * Describes the mythicrpg_player table as a typed table object for the bundled jOOQ query builder:
 * four columns, a primary key, an index on active_profile, and a join path to the profile rows
 * that reference a player. Queries start from the shared MYTHICRPG_PLAYER instance. The as, rename
 * and where methods each return a new SQLPlayer and leave the shared instance unchanged, so it can
 * be reused across queries. Aliased copies keep a link to the table they were made from, and
 * getSchema checks that link.
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables;

import io.lumine.mythic.bukkit.utils.lib.jooq.Condition;
import io.lumine.mythic.bukkit.utils.lib.jooq.Field;
import io.lumine.mythic.bukkit.utils.lib.jooq.ForeignKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.Index;
import io.lumine.mythic.bukkit.utils.lib.jooq.InverseForeignKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.Name;
import io.lumine.mythic.bukkit.utils.lib.jooq.Path;
import io.lumine.mythic.bukkit.utils.lib.jooq.PlainSQL;
import io.lumine.mythic.bukkit.utils.lib.jooq.QueryPart;
import io.lumine.mythic.bukkit.utils.lib.jooq.Record;
import io.lumine.mythic.bukkit.utils.lib.jooq.SQL;
import io.lumine.mythic.bukkit.utils.lib.jooq.Schema;
import io.lumine.mythic.bukkit.utils.lib.jooq.Select;
import io.lumine.mythic.bukkit.utils.lib.jooq.Table;
import io.lumine.mythic.bukkit.utils.lib.jooq.TableField;
import io.lumine.mythic.bukkit.utils.lib.jooq.TableOptions;
import io.lumine.mythic.bukkit.utils.lib.jooq.UniqueKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.SQLDataType;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.TableImpl;
import io.lumine.mythicrpg.storage.sql.jooq.DefaultSchema;
import io.lumine.mythicrpg.storage.sql.jooq.Indexes;
import io.lumine.mythicrpg.storage.sql.jooq.Keys;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLPlayerRecord;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Columns are instance fields built against this instance, so an alias such as as("p") gets its
 * own PLAYER_UUID qualified by p rather than sharing the base table's.
 */
public class SQLPlayer extends TableImpl<SQLPlayerRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythicrpg_player</code>
     */
    public static final SQLPlayer MYTHICRPG_PLAYER = new SQLPlayer();

    /**
     * Tells the query builder which record class to create for each fetched row.
     */
    public Class<SQLPlayerRecord> getRecordType() {
        return SQLPlayerRecord.class;
    }

    /**
     * The column <code>mythicrpg_player.player_uuid</code>.
     */
    public final TableField<SQLPlayerRecord, byte[]> PLAYER_UUID = createField(DSL.name("player_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_player.name</code>.
     */
    public final TableField<SQLPlayerRecord, String> NAME = createField(DSL.name("name"), SQLDataType.VARCHAR(32).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_player.time_created</code>.
     */
    public final TableField<SQLPlayerRecord, LocalDateTime> TIME_CREATED = createField(DSL.name("time_created"), SQLDataType.LOCALDATETIME(0).nullable(false).defaultValue(DSL.field(DSL.raw("current_timestamp()"), SQLDataType.LOCALDATETIME)), this, "");

    /**
     * The column <code>mythicrpg_player.active_profile</code>.
     */
    public final TableField<SQLPlayerRecord, byte[]> ACTIVE_PROFILE = createField(DSL.name("active_profile"), SQLDataType.BINARY(16).defaultValue(DSL.inline("NULL", SQLDataType.BINARY)), this, "");

    private SQLPlayer(Name alias, Table<SQLPlayerRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    private SQLPlayer(Name alias, Table<SQLPlayerRecord> aliased, Field<?>[] parameters, Condition where) {
        // The schema argument is null here, so the schema comes from getSchema instead. A non-null
        // where condition makes this reference an inline derived table.
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythicrpg_player</code> table reference
     */
    public SQLPlayer(String alias) {
        // An alias made from a string always aliases the shared base instance, so new
        // SQLPlayer("p") refers to mythicrpg_player under the name p.
        this(DSL.name(alias), MYTHICRPG_PLAYER);
    }

    /**
     * Create an aliased <code>mythicrpg_player</code> table reference
     */
    public SQLPlayer(Name alias) {
        this(alias, MYTHICRPG_PLAYER);
    }

    /**
     * Create a <code>mythicrpg_player</code> table reference
     */
    public SQLPlayer() {
        // The base reference is named after the table and aliases nothing, which is why aliased()
        // is false for it.
        this(DSL.name("mythicrpg_player"), null);
    }

    /**
     * Used for implicit joins that reach this table from path. childPath is given when following a
     * child table's foreign key to this table. parentPath is given when arriving from the other
     * side of a foreign key.
     */
    public <O extends Record> SQLPlayer(Table<O> path, ForeignKey<O, SQLPlayerRecord> childPath, InverseForeignKey<O, SQLPlayerRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICRPG_PLAYER);
    }

    /**
     * A subtype implementing {@link Path} for simplified path-based joins.
     */
    public static class SQLPlayerPath extends SQLPlayer implements Path<SQLPlayerRecord> {

        private static final long serialVersionUID = 1L;
        public <O extends Record> SQLPlayerPath(Table<O> path, ForeignKey<O, SQLPlayerRecord> childPath, InverseForeignKey<O, SQLPlayerRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        private SQLPlayerPath(Name alias, Table<SQLPlayerRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * These overrides keep the SQLPlayerPath type when a path is aliased, so the result can
         * still be used where a Path is expected.
         */
        @Override
        public SQLPlayerPath as(String alias) {
            return new SQLPlayerPath(DSL.name(alias), this);
        }

        @Override
        public SQLPlayerPath as(Name alias) {
            return new SQLPlayerPath(alias, this);
        }

        @Override
        public SQLPlayerPath as(Table<?> alias) {
            return new SQLPlayerPath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // Aliased references report no schema, so only the base table and renamed copies are tied
        // to DEFAULT_SCHEMA.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public List<Index> getIndexes() {
        return Arrays.asList(Indexes.MYTHICRPG_PLAYER_ACTIVE_PROFILE);
    }

    @Override
    public UniqueKey<SQLPlayerRecord> getPrimaryKey() {
        return Keys.KEY_MYTHICRPG_PLAYER_PRIMARY;
    }

    /**
     * Cache for mythicrpgProfile. It is transient, so Java serialization skips it, and it is
     * rebuilt on the first call after deserialization.
     */
    private transient SQLProfile.SQLProfilePath _mythicrpgProfile;

    /**
     * Get the implicit to-many join path to the <code>mythicrpg_profile</code>
     * table
     */
    public SQLProfile.SQLProfilePath mythicrpgProfile() {
        // On the first call this is built from the inverse of the profile table's foreign key to
        // this table, so a join goes from one player to its many profile rows. Later calls return
        // the same object.
        if (_mythicrpgProfile == null)
            _mythicrpgProfile = new SQLProfile.SQLProfilePath(this, null, Keys.MYTHICRPG_PROFILE_IBFK_1.getInverseKey());

        return _mythicrpgProfile;
    }

    @Override
    public SQLPlayer as(String alias) {
        // Passing this as the aliased table keeps this table's columns and keys under the new
        // name.
        return new SQLPlayer(DSL.name(alias), this);
    }

    @Override
    public SQLPlayer as(Name alias) {
        return new SQLPlayer(alias, this);
    }

    @Override
    public SQLPlayer as(Table<?> alias) {
        return new SQLPlayer(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLPlayer rename(String name) {
        // Unlike as, rename passes no aliased table, so the result behaves as a base table with a
        // different name.
        return new SQLPlayer(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLPlayer rename(Name name) {
        return new SQLPlayer(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLPlayer rename(Table<?> name) {
        return new SQLPlayer(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLPlayer where(Condition condition) {
        // Keeps the current name and attaches the condition. An aliased reference passes itself so
        // its alias survives, while a base reference passes null and stays a base table.
        return new SQLPlayer(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLPlayer where(Collection<? extends Condition> conditions) {
        // The collection and varargs forms join their conditions with AND and pass the result to
        // where(Condition). The Field and plain-SQL forms below wrap their argument as a Condition
        // and pass it on the same way.
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLPlayer where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLPlayer where(Field<Boolean> condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLPlayer where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLPlayer where(String condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLPlayer where(String condition, Object... binds) {
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLPlayer where(String condition, QueryPart... parts) {
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLPlayer whereExists(Select<?> select) {
        // Keeps rows for which the subquery returns at least one row. whereNotExists keeps the
        // rows for which it returns none.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLPlayer whereNotExists(Select<?> select) {
        return where(DSL.notExists(select));
    }
}

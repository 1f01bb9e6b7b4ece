/*
 * Describes the mythicrpg_profile_spell_source table to the jOOQ query builder. It defines five
 * non-null columns, the first a 16-byte profile UUID, plus a primary key and one foreign key to
 * the profile spell table. One shared static instance stands for the real table. The as(),
 * rename() and where() methods each build a new instance through the private constructors and
 * leave the receiving reference unchanged. The nested path subclass serves implicit joins, such as
 * the one returned by mythicrpgProfileSpell().
 */
package io.lumine.mythicrpg.storage.sql.jooq.tables;

import io.lumine.mythic.bukkit.utils.lib.jooq.Condition;
import io.lumine.mythic.bukkit.utils.lib.jooq.Field;
import io.lumine.mythic.bukkit.utils.lib.jooq.ForeignKey;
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
import io.lumine.mythicrpg.storage.sql.jooq.Keys;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileSpellSourceRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Instances describe the table and its columns, not rows; row values are carried by
 * SQLProfileSpellSourceRecord, the type getRecordType reports.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class SQLProfileSpellSource extends TableImpl<SQLProfileSpellSourceRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythicrpg_profile_spell_source</code>
     */
    public static final SQLProfileSpellSource MYTHICRPG_PROFILE_SPELL_SOURCE = new SQLProfileSpellSource();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SQLProfileSpellSourceRecord> getRecordType() {
        return SQLProfileSpellSourceRecord.class;
    }

    /**
     * The column <code>mythicrpg_profile_spell_source.profile_uuid</code>.
     */
    public final TableField<SQLProfileSpellSourceRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_spell_source.spell_id</code>.
     */
    public final TableField<SQLProfileSpellSourceRecord, String> SPELL_ID = createField(DSL.name("spell_id"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_spell_source.source_type</code>.
     */
    public final TableField<SQLProfileSpellSourceRecord, String> SOURCE_TYPE = createField(DSL.name("source_type"), SQLDataType.VARCHAR(32).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_spell_source.source_data</code>.
     */
    public final TableField<SQLProfileSpellSourceRecord, String> SOURCE_DATA = createField(DSL.name("source_data"), SQLDataType.VARCHAR(128).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_spell_source.level</code>.
     */
    public final TableField<SQLProfileSpellSourceRecord, Integer> LEVEL = createField(DSL.name("level"), SQLDataType.INTEGER.nullable(false), this, "");

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    private SQLProfileSpellSource(Name alias, Table<SQLProfileSpellSourceRecord> aliased) {
        // A plain alias carries no table-function parameters and no filter condition.
        this(alias, aliased, (Field<?>[]) null, null);
    }

    private SQLProfileSpellSource(Name alias, Table<SQLProfileSpellSourceRecord> aliased, Field<?>[] parameters, Condition where) {
        // The schema argument is null here because getSchema supplies it instead. A non-null where
        // condition turns the instance into an inline derived table.
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_spell_source</code> table
     * reference
     */
    public SQLProfileSpellSource(String alias) {
        // An alias wraps the static instance, so the query names the base table and refers to it
        // by the given alias.
        this(DSL.name(alias), MYTHICRPG_PROFILE_SPELL_SOURCE);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_spell_source</code> table
     * reference
     */
    public SQLProfileSpellSource(Name alias) {
        this(alias, MYTHICRPG_PROFILE_SPELL_SOURCE);
    }

    /**
     * Create a <code>mythicrpg_profile_spell_source</code> table reference
     */
    public SQLProfileSpellSource() {
        // This is the base reference: it uses the real table name and has no aliased table, so
        // aliased() is false and getSchema returns the default schema.
        this(DSL.name("mythicrpg_profile_spell_source"), null);
    }

    public <O extends Record> SQLProfileSpellSource(Table<O> path, ForeignKey<O, SQLProfileSpellSourceRecord> childPath, InverseForeignKey<O, SQLProfileSpellSourceRecord> parentPath) {
        // Used for implicit joins: childPath or parentPath names the key that links this table to
        // path, and the static instance supplies the table definition.
        super(path, childPath, parentPath, MYTHICRPG_PROFILE_SPELL_SOURCE);
    }

    /**
     * A subtype implementing {@link Path} for simplified path-based joins.
     */
    public static class SQLProfileSpellSourcePath extends SQLProfileSpellSource implements Path<SQLProfileSpellSourceRecord> {

        private static final long serialVersionUID = 1L;
        /**
         * Built by another table's navigation method, with the same key arguments as the outer
         * path constructor.
         */
        public <O extends Record> SQLProfileSpellSourcePath(Table<O> path, ForeignKey<O, SQLProfileSpellSourceRecord> childPath, InverseForeignKey<O, SQLProfileSpellSourceRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        /**
         * Reached only through the as overloads below, so an aliased path keeps the Path type.
         */
        private SQLProfileSpellSourcePath(Name alias, Table<SQLProfileSpellSourceRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * Overridden so that aliasing a path yields a path rather than a plain
         * SQLProfileSpellSource.
         */
        @Override
        public SQLProfileSpellSourcePath as(String alias) {
            return new SQLProfileSpellSourcePath(DSL.name(alias), this);
        }

        @Override
        public SQLProfileSpellSourcePath as(Name alias) {
            return new SQLProfileSpellSourcePath(alias, this);
        }

        @Override
        public SQLProfileSpellSourcePath as(Table<?> alias) {
            // Only the qualified name of the given table is used as the alias; its columns and
            // conditions play no part.
            return new SQLProfileSpellSourcePath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // An aliased reference reports no schema, so it is referred to by its alias alone; the
        // base and renamed instances report DefaultSchema.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public UniqueKey<SQLProfileSpellSourceRecord> getPrimaryKey() {
        // The key's columns are defined in Keys, not in this class.
        return Keys.KEY_MYTHICRPG_PROFILE_SPELL_SOURCE_PRIMARY;
    }

    @Override
    public List<ForeignKey<SQLProfileSpellSourceRecord, ?>> getReferences() {
        // Arrays.asList gives a fixed-size list holding the single foreign key, the same key that
        // mythicrpgProfileSpell() follows.
        return Arrays.asList(Keys.MYTHICRPG_PROFILE_SPELL_SOURCE_IBFK_1);
    }

    // The cached join path is transient, so it is not serialized and is rebuilt on first use after
    // deserialization.
    private transient SQLProfileSpell.SQLProfileSpellPath _mythicrpgProfileSpell;

    /**
     * Get the implicit join path to the profile spell table.
     */
    public SQLProfileSpell.SQLProfileSpellPath mythicrpgProfileSpell() {
        // Built on the first call and reused afterwards, with this table as the join origin and
        // IBFK_1 as the child-side key; the parent path is null.
        if (_mythicrpgProfileSpell == null)
            _mythicrpgProfileSpell = new SQLProfileSpell.SQLProfileSpellPath(this, Keys.MYTHICRPG_PROFILE_SPELL_SOURCE_IBFK_1, null);

        return _mythicrpgProfileSpell;
    }

    @Override
    public SQLProfileSpellSource as(String alias) {
        // Returns a new aliased instance wrapping this one, which may itself already be aliased or
        // filtered.
        return new SQLProfileSpellSource(DSL.name(alias), this);
    }

    @Override
    public SQLProfileSpellSource as(Name alias) {
        return new SQLProfileSpellSource(alias, this);
    }

    @Override
    public SQLProfileSpellSource as(Table<?> alias) {
        return new SQLProfileSpellSource(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileSpellSource rename(String name) {
        // Renaming produces a base reference under another physical table name. Because aliased is
        // null, the result still reports DefaultSchema and declares the same five columns.
        return new SQLProfileSpellSource(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileSpellSource rename(Name name) {
        return new SQLProfileSpellSource(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileSpellSource rename(Table<?> name) {
        return new SQLProfileSpellSource(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpellSource where(Condition condition) {
        // Keeps the current name. When this instance is aliased it is wrapped so the alias
        // survives; otherwise null is passed and the derived table sits on the plain table name.
        // Example: as("s").where(c) yields a table named s filtered by c.
        return new SQLProfileSpellSource(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpellSource where(Collection<? extends Condition> conditions) {
        // The conditions are joined with AND before delegating to the single-condition form.
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpellSource where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpellSource where(Field<Boolean> condition) {
        // The boolean field is first wrapped as a condition.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileSpellSource where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileSpellSource where(String condition) {
        // Because of @PlainSQL, the string goes into the SQL text exactly as written.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileSpellSource where(String condition, Object... binds) {
        // The binds fill placeholders in the string as bind values instead of being spliced into
        // the text.
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileSpellSource where(String condition, QueryPart... parts) {
        // The query parts are rendered into numbered placeholders such as {0} in the string.
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpellSource whereExists(Select<?> select) {
        // Filters to rows for which the given select returns at least one row.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpellSource whereNotExists(Select<?> select) {
        // The inverse of whereExists: keeps rows for which the select returns nothing.
        return where(DSL.notExists(select));
    }
}

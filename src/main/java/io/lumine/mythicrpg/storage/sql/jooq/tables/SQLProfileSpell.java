/*
 * Maps the mythicrpg_profile_spell table, which pairs a 16-byte profile key with a spell
 * identifier of up to 64 characters, so that type-safe jOOQ queries can be built over it. The
 * static reference instance is the base table, and aliases, renamed copies, filtered copies and
 * join paths all refer back to it. Every such variant is a new object made by the private
 * constructors, which pass the name, base table and condition to TableImpl. Cached navigation
 * methods join upward to the owning profile and downward to the spell source rows that reference a
 * spell row.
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
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileSpellRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * "this-escape" is suppressed because the column fields hand `this` to createField during
 * construction.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes", "this-escape" })
public class SQLProfileSpell extends TableImpl<SQLProfileSpellRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythicrpg_profile_spell</code>
     */
    public static final SQLProfileSpell MYTHICRPG_PROFILE_SPELL = new SQLProfileSpell();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SQLProfileSpellRecord> getRecordType() {
        // jOOQ builds fetched rows of this table as objects of this record class.
        return SQLProfileSpellRecord.class;
    }

    /**
     * The column <code>mythicrpg_profile_spell.profile_uuid</code>.
     */
    public final TableField<SQLProfileSpellRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_spell.spell_id</code>.
     */
    public final TableField<SQLProfileSpellRecord, String> SPELL_ID = createField(DSL.name("spell_id"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    // With a null `aliased` this is a table named `alias`; otherwise `alias` is another name for
    // `aliased`.
    private SQLProfileSpell(Name alias, Table<SQLProfileSpellRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    // Schema and options are left at their plain values; a non-null `where` filters the table into
    // an inline derived table.
    private SQLProfileSpell(Name alias, Table<SQLProfileSpellRecord> aliased, Field<?>[] parameters, Condition where) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_spell</code> table
     * reference
     */
    public SQLProfileSpell(String alias) {
        // Aliases the reference instance, so SQL selects from the real table under the given name.
        this(DSL.name(alias), MYTHICRPG_PROFILE_SPELL);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_spell</code> table
     * reference
     */
    public SQLProfileSpell(Name alias) {
        this(alias, MYTHICRPG_PROFILE_SPELL);
    }

    /**
     * Create a <code>mythicrpg_profile_spell</code> table reference
     */
    public SQLProfileSpell() {
        // Creates the base table under its literal name; this is the instance stored in
        // MYTHICRPG_PROFILE_SPELL.
        this(DSL.name("mythicrpg_profile_spell"), null);
    }

    // Used for path joins: one of `childPath` or `parentPath` says which key joins `path` to this
    // table, with the reference instance as the underlying table.
    public <O extends Record> SQLProfileSpell(Table<O> path, ForeignKey<O, SQLProfileSpellRecord> childPath, InverseForeignKey<O, SQLProfileSpellRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICRPG_PROFILE_SPELL);
    }

    /**
     * A subtype implementing {@link Path} for simplified path-based joins.
     */
    public static class SQLProfileSpellPath extends SQLProfileSpell implements Path<SQLProfileSpellRecord> {

        private static final long serialVersionUID = 1L;
        /**
         * Starts a join from `path` through the supplied foreign key or inverse key.
         */
        public <O extends Record> SQLProfileSpellPath(Table<O> path, ForeignKey<O, SQLProfileSpellRecord> childPath, InverseForeignKey<O, SQLProfileSpellRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        /**
         * Lets the `as` overrides return the Path subtype.
         */
        private SQLProfileSpellPath(Name alias, Table<SQLProfileSpellRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * The alias wraps this path, so it keeps the join route it came from.
         */
        @Override
        public SQLProfileSpellPath as(String alias) {
            return new SQLProfileSpellPath(DSL.name(alias), this);
        }

        @Override
        public SQLProfileSpellPath as(Name alias) {
            return new SQLProfileSpellPath(alias, this);
        }

        @Override
        public SQLProfileSpellPath as(Table<?> alias) {
            return new SQLProfileSpellPath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // An alias has no schema, so the alias name is printed without a prefix; the base table
        // reports DefaultSchema.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public UniqueKey<SQLProfileSpellRecord> getPrimaryKey() {
        // The primary-key constant from Keys, used by jOOQ to find this table's rows when records
        // are written.
        return Keys.KEY_MYTHICRPG_PROFILE_SPELL_PRIMARY;
    }

    @Override
    public List<ForeignKey<SQLProfileSpellRecord, ?>> getReferences() {
        // Its single foreign key, which mythicrpgProfile() also uses.
        return Arrays.asList(Keys.MYTHICRPG_PROFILE_SPELL_IBFK_1);
    }

    // Transient and lazily filled, so it is null again after deserialization until first use.
    private transient SQLProfile.SQLProfilePath _mythicrpgProfile;

    /**
     * Get the implicit join path to the
     * <code>mythicrpg_profile</code> table.
     */
    public SQLProfile.SQLProfilePath mythicrpgProfile() {
        // The to-one route to the owning profile through this table's own foreign key, created on
        // the first call.
        if (_mythicrpgProfile == null)
            _mythicrpgProfile = new SQLProfile.SQLProfilePath(this, Keys.MYTHICRPG_PROFILE_SPELL_IBFK_1, null);
        return _mythicrpgProfile;
    }

    private transient SQLProfileSpellSource.SQLProfileSpellSourcePath _mythicrpgProfileSpellSource;

    /**
     * Get the implicit to-many join path to the
     * <code>mythicrpg_profile_spell_source</code> table
     */
    public SQLProfileSpellSource.SQLProfileSpellSourcePath mythicrpgProfileSpellSource() {
        // The to-many route: the inverse of the spell source table's foreign key returns every
        // source row that references this spell row.
        if (_mythicrpgProfileSpellSource == null)
            _mythicrpgProfileSpellSource = new SQLProfileSpellSource.SQLProfileSpellSourcePath(this, null, Keys.MYTHICRPG_PROFILE_SPELL_SOURCE_IBFK_1.getInverseKey());

        return _mythicrpgProfileSpellSource;
    }

    @Override
    public SQLProfileSpell as(String alias) {
        // The new instance wraps `this`, so any earlier alias or filter stays underneath it.
        return new SQLProfileSpell(DSL.name(alias), this);
    }

    @Override
    public SQLProfileSpell as(Name alias) {
        return new SQLProfileSpell(alias, this);
    }

    @Override
    public SQLProfileSpell as(Table<?> alias) {
        return new SQLProfileSpell(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileSpell rename(String name) {
        // The result is a separate table under `name` because no aliased base is passed.
        return new SQLProfileSpell(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileSpell rename(Name name) {
        return new SQLProfileSpell(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileSpell rename(Table<?> name) {
        return new SQLProfileSpell(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpell where(Condition condition) {
        // Keeps this instance's name and, if it is an alias, keeps it as the base so the alias
        // still applies under the filter.
        return new SQLProfileSpell(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpell where(Collection<? extends Condition> conditions) {
        // The conditions are joined with AND before the single-condition overload is called.
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpell where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpell where(Field<Boolean> condition) {
        // Turns a boolean field into a condition.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileSpell where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileSpell where(String condition) {
        // Raw SQL text inserted without escaping, as @PlainSQL indicates.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileSpell where(String condition, Object... binds) {
        // Each `?` takes the next value from `binds` as a bind value.
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileSpell where(String condition, QueryPart... parts) {
        // {0}, {1} and so on are replaced by the given query parts.
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpell whereExists(Select<?> select) {
        // Keeps only rows for which the subquery returns something.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileSpell whereNotExists(Select<?> select) {
        // Keeps only rows for which the subquery returns nothing.
        return where(DSL.notExists(select));
    }
}

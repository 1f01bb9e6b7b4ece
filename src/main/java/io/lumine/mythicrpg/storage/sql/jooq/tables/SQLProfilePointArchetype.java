/*
 * Gives jOOQ a typed model of the mythicrpg_profile_point_archetype table. Its rows pair a 16-byte
 * profile_uuid, a point_type and an archetype with an integer points count. The static
 * MYTHICRPG_PROFILE_POINT_ARCHETYPE instance is the base table that aliases point back to. The as,
 * rename and where methods build new instances instead of changing the receiver. The table
 * declares a primary key and one foreign key, and mythicrpgProfilePointData turns that key into a
 * cached join path to the point data table.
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
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfilePointArchetypeRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SQLProfilePointArchetype extends TableImpl<SQLProfilePointArchetypeRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * Created through the no-argument constructor with a null aliased table, making it the
     * unaliased base. The alias and foreign-key constructors pass this field as their aliased
     * table. It is null only during its own construction, which does not read it.
     */
    public static final SQLProfilePointArchetype MYTHICRPG_PROFILE_POINT_ARCHETYPE = new SQLProfilePointArchetype();

    public Class<SQLProfilePointArchetypeRecord> getRecordType() {
        return SQLProfilePointArchetypeRecord.class;
    }

    /**
     * These are instance fields, so each alias, renamed copy or filtered copy gets fields bound to
     * itself. They are initialized after the superclass constructor has run. point_type and
     * archetype both hold at most 100 characters.
     */
    public final TableField<SQLProfilePointArchetypeRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");
    public final TableField<SQLProfilePointArchetypeRecord, String> POINT_TYPE = createField(DSL.name("point_type"), SQLDataType.VARCHAR(100).nullable(false), this, "");
    public final TableField<SQLProfilePointArchetypeRecord, String> ARCHETYPE = createField(DSL.name("archetype"), SQLDataType.VARCHAR(100).nullable(false), this, "");
    /**
     * points is the only column here with a declared default. It is the integer literal 0, inlined
     * rather than bound, and the column is also non-null.
     */
    public final TableField<SQLProfilePointArchetypeRecord, Integer> POINTS = createField(DSL.name("points"), SQLDataType.INTEGER.nullable(false).defaultValue(DSL.inline("0", SQLDataType.INTEGER)), this, "");
    /**
     * Cache for mythicrpgProfilePointData. It is transient, so serialization leaves it out and the
     * next call rebuilds it.
     */
    private transient SQLProfilePointData.SQLProfilePointDataPath _mythicrpgProfilePointData;

    /**
     * Alias form, with no parameters and no filter condition.
     */
    private SQLProfilePointArchetype(Name alias, Table<SQLProfilePointArchetypeRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    /**
     * All constructors except the foreign-key one end here. The null schema lets getSchema decide,
     * and the comment and table options are fixed.
     */
    private SQLProfilePointArchetype(Name alias, Table<SQLProfilePointArchetypeRecord> aliased, Field<?>[] parameters, Condition where) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Makes an alias of the base table. For example, new SQLProfilePointArchetype("a") gives a
     * table named a that stands for mythicrpg_profile_point_archetype.
     */
    public SQLProfilePointArchetype(String alias) {
        this(DSL.name(alias), MYTHICRPG_PROFILE_POINT_ARCHETYPE);
    }

    public SQLProfilePointArchetype(Name alias) {
        this(alias, MYTHICRPG_PROFILE_POINT_ARCHETYPE);
    }

    /**
     * A null aliased table keeps aliased() false, so getSchema reports the default schema.
     */
    public SQLProfilePointArchetype() {
        this(DSL.name("mythicrpg_profile_point_archetype"), null);
    }

    /**
     * Creates this table as the target of a join path from path along childPath or parentPath,
     * aliasing the base table.
     */
    public <O extends Record> SQLProfilePointArchetype(Table<O> path, ForeignKey<O, SQLProfilePointArchetypeRecord> childPath, InverseForeignKey<O, SQLProfilePointArchetypeRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICRPG_PROFILE_POINT_ARCHETYPE);
    }

    /**
     * The path subtype handed out by other tables' navigation methods. Implementing Path marks it
     * as an implicit join target.
     */
    public static class SQLProfilePointArchetypePath extends SQLProfilePointArchetype implements Path<SQLProfilePointArchetypeRecord> {

        private static final long serialVersionUID = 1L;

        public <O extends Record> SQLProfilePointArchetypePath(Table<O> path, ForeignKey<O, SQLProfilePointArchetypeRecord> childPath, InverseForeignKey<O, SQLProfilePointArchetypeRecord> parentPath) {
            super(path, childPath, parentPath);
        }

        private SQLProfilePointArchetypePath(Name alias, Table<SQLProfilePointArchetypeRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * Overridden so that an aliased path keeps the path type, with the receiver as the aliased
         * table.
         */
        @Override
        public SQLProfilePointArchetype.SQLProfilePointArchetypePath as(String alias) {
            return new SQLProfilePointArchetype.SQLProfilePointArchetypePath(DSL.name(alias), this);
        }

        @Override
        public SQLProfilePointArchetype.SQLProfilePointArchetypePath as(Name alias) {
            return new SQLProfilePointArchetype.SQLProfilePointArchetypePath(alias, this);
        }

        @Override
        public SQLProfilePointArchetype.SQLProfilePointArchetypePath as(Table<?> alias) {
            return new SQLProfilePointArchetype.SQLProfilePointArchetypePath(alias.getQualifiedName(), this);
        }
    }

    /**
     * Aliased instances return null so that they render without a schema prefix. Renamed copies
     * and unaliased filtered copies get DEFAULT_SCHEMA.
     */
    public Schema getSchema() {
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    /**
     * This table declares a primary key. jOOQ uses it to identify a row when an updatable record
     * of this table is stored, refreshed or deleted.
     */
    public UniqueKey<SQLProfilePointArchetypeRecord> getPrimaryKey() {
        return Keys.KEY_MYTHICRPG_PROFILE_POINT_ARCHETYPE_PRIMARY;
    }

    /**
     * The single foreign key listed here is the one mythicrpgProfilePointData follows, so the
     * declared reference and the join path match.
     */
    public List<ForeignKey<SQLProfilePointArchetypeRecord, ?>> getReferences() {
        return Arrays.asList(Keys.MYTHICRPG_PROFILE_POINT_ARCHETYPE_IBFK_1);
    }

    /**
     * Creates the path on the first call and reuses it afterwards. Since it passes this,
     * navigating from an alias keeps that alias as the starting table. The inverse key is null
     * because the path runs along the forward key.
     */
    public SQLProfilePointData.SQLProfilePointDataPath mythicrpgProfilePointData() {
        if (_mythicrpgProfilePointData == null) {
            _mythicrpgProfilePointData = new SQLProfilePointData.SQLProfilePointDataPath(this, Keys.MYTHICRPG_PROFILE_POINT_ARCHETYPE_IBFK_1, null);
        }

        return _mythicrpgProfilePointData;
    }

    /**
     * Each as overload wraps the receiver under the new name, so the result still maps to the same
     * physical table.
     */
    @Override
    public SQLProfilePointArchetype as(String alias) {
        return new SQLProfilePointArchetype(DSL.name(alias), this);
    }

    @Override
    public SQLProfilePointArchetype as(Name alias) {
        return new SQLProfilePointArchetype(alias, this);
    }

    @Override
    public SQLProfilePointArchetype as(Table<?> alias) {
        return new SQLProfilePointArchetype(alias.getQualifiedName(), this);
    }

    /**
     * Passes a null aliased table, so the result is a separate unaliased table under the new name
     * rather than an alias of this one.
     */
    @Override
    public SQLProfilePointArchetype rename(String name) {
        return new SQLProfilePointArchetype(DSL.name(name), null);
    }

    @Override
    public SQLProfilePointArchetype rename(Name name) {
        return new SQLProfilePointArchetype(name, null);
    }

    @Override
    public SQLProfilePointArchetype rename(Table<?> name) {
        return new SQLProfilePointArchetype(name.getQualifiedName(), null);
    }

    /**
     * Keeps the receiver's qualified name. An aliased receiver becomes the aliased table of the
     * copy, while an unaliased one leaves it null, so the copy stays unaliased but carries the
     * condition.
     */
    @Override
    public SQLProfilePointArchetype where(Condition condition) {
        return new SQLProfilePointArchetype(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * The collection, array, Boolean-field, plain-SQL and EXISTS overloads all build one condition
     * and delegate to where(Condition). Here the conditions are combined with AND.
     */
    @Override
    public SQLProfilePointArchetype where(Collection<? extends Condition> conditions) {
        return where(DSL.and(conditions));
    }

    @Override
    public SQLProfilePointArchetype where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    @Override
    public SQLProfilePointArchetype where(Field<Boolean> condition) {
        return where(DSL.condition(condition));
    }

    /**
     * The plain-SQL overloads pass the raw text, with any binds or query parts, into a condition
     * unchanged.
     */
    @Override
    @PlainSQL
    public SQLProfilePointArchetype where(SQL condition) {
        return where(DSL.condition(condition));
    }

    @Override
    @PlainSQL
    public SQLProfilePointArchetype where(String condition) {
        return where(DSL.condition(condition));
    }

    @Override
    @PlainSQL
    public SQLProfilePointArchetype where(String condition, Object... binds) {
        return where(DSL.condition(condition, binds));
    }

    @Override
    @PlainSQL
    public SQLProfilePointArchetype where(String condition, QueryPart... parts) {
        return where(DSL.condition(condition, parts));
    }

    /**
     * Wraps the subquery in EXISTS; whereNotExists uses NOT EXISTS. Both filter through
     * where(Condition).
     */
    @Override
    public SQLProfilePointArchetype whereExists(Select<?> select) {
        return where(DSL.exists(select));
    }

    @Override
    public SQLProfilePointArchetype whereNotExists(Select<?> select) {
        return where(DSL.notExists(select));
    }
}

/*
 * Describes the mythicrpg_profile_point_data table so jOOQ queries can name it and its four
 * columns with types. The table has a 16-byte profile key, a point type of up to 100 characters,
 * and earned and spent counters that are non-null and default to 0. The shared reference instance
 * is the base that every alias and join path points back to. The alias, rename and where methods
 * never change the current object; each builds a new instance through the private constructors,
 * which pass the name, aliased base and filter condition to TableImpl. Lazily cached join paths
 * link rows to the profile table and to the point archetype table.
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
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfilePointDataRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The "this-escape" entry covers the column initializers, which pass `this` to createField while
 * the object is still being built.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes", "this-escape" })
public class SQLProfilePointData extends TableImpl<SQLProfilePointDataRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythicrpg_profile_point_data</code>
     */
    public static final SQLProfilePointData MYTHICRPG_PROFILE_POINT_DATA = new SQLProfilePointData();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SQLProfilePointDataRecord> getRecordType() {
        // jOOQ creates objects of this record class for rows fetched from this table.
        return SQLProfilePointDataRecord.class;
    }

    /**
     * The column <code>mythicrpg_profile_point_data.profile_uuid</code>.
     */
    public final TableField<SQLProfilePointDataRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_point_data.point_type</code>.
     */
    public final TableField<SQLProfilePointDataRecord, String> POINT_TYPE = createField(DSL.name("point_type"), SQLDataType.VARCHAR(100).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_point_data.earned_points</code>.
     */
    public final TableField<SQLProfilePointDataRecord, Integer> EARNED_POINTS = createField(DSL.name("earned_points"), SQLDataType.INTEGER.nullable(false).defaultValue(DSL.inline("0", SQLDataType.INTEGER)), this, "");

    /**
     * The column <code>mythicrpg_profile_point_data.spent_points</code>.
     */
    public final TableField<SQLProfilePointDataRecord, Integer> SPENT_POINTS = createField(DSL.name("spent_points"), SQLDataType.INTEGER.nullable(false).defaultValue(DSL.inline("0", SQLDataType.INTEGER)), this, "");

    // A null `aliased` makes a plain table named by `alias`, which the no-argument constructor and
    // rename rely on; a non-null value makes `alias` another name for that table.
    private SQLProfilePointData(Name alias, Table<SQLProfilePointDataRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    // Passes no schema, an empty table comment and plain table options; a non-null `where` makes
    // this an inline derived table that shows only rows matching it.
    private SQLProfilePointData(Name alias, Table<SQLProfilePointDataRecord> aliased, Field<?>[] parameters, Condition where) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_point_data</code> table
     * reference
     */
    public SQLProfilePointData(String alias) {
        // Aliases the static reference instance, so the query reads from the real table under the
        // new name.
        this(DSL.name(alias), MYTHICRPG_PROFILE_POINT_DATA);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_point_data</code> table
     * reference
     */
    public SQLProfilePointData(Name alias) {
        this(alias, MYTHICRPG_PROFILE_POINT_DATA);
    }

    /**
     * Create a <code>mythicrpg_profile_point_data</code> table reference
     */
    public SQLProfilePointData() {
        // Builds the unaliased base, which is how MYTHICRPG_PROFILE_POINT_DATA itself is made;
        // passing null keeps it from depending on the static field, which is still unset at that
        // point.
        this(DSL.name("mythicrpg_profile_point_data"), null);
    }

    // Join-path form: a `childPath` foreign key gives a to-one step from another table, and a
    // `parentPath` inverse key gives a to-many step; the reference instance is the underlying
    // table.
    public <O extends Record> SQLProfilePointData(Table<O> path, ForeignKey<O, SQLProfilePointDataRecord> childPath, InverseForeignKey<O, SQLProfilePointDataRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICRPG_PROFILE_POINT_DATA);
    }

    /**
     * A subtype implementing {@link Path} for simplified path-based joins.
     */
    public static class SQLProfilePointDataPath extends SQLProfilePointData implements Path<SQLProfilePointDataRecord> {

        private static final long serialVersionUID = 1L;
        /**
         * Starts a path at table `path` and reaches this table through whichever of the two keys
         * is non-null.
         */
        public <O extends Record> SQLProfilePointDataPath(Table<O> path, ForeignKey<O, SQLProfilePointDataRecord> childPath, InverseForeignKey<O, SQLProfilePointDataRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        /**
         * Used by the `as` overrides below so that an aliased path still implements Path.
         */
        private SQLProfilePointDataPath(Name alias, Table<SQLProfilePointDataRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * Aliases this path instance rather than the reference instance, so the alias keeps its
         * join route.
         */
        @Override
        public SQLProfilePointDataPath as(String alias) {
            return new SQLProfilePointDataPath(DSL.name(alias), this);
        }

        @Override
        public SQLProfilePointDataPath as(Name alias) {
            return new SQLProfilePointDataPath(alias, this);
        }

        @Override
        public SQLProfilePointDataPath as(Table<?> alias) {
            // Only the qualified name of the given table is used as the alias.
            return new SQLProfilePointDataPath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // An alias is printed without a schema prefix, because the alias name alone identifies it
        // in the query.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public UniqueKey<SQLProfilePointDataRecord> getPrimaryKey() {
        // The primary-key constant from Keys; jOOQ uses it to find the row when a record is stored
        // or refreshed.
        return Keys.KEY_MYTHICRPG_PROFILE_POINT_DATA_PRIMARY;
    }

    @Override
    public List<ForeignKey<SQLProfilePointDataRecord, ?>> getReferences() {
        // Returns the one outgoing foreign key, the same key that mythicrpgProfile() follows;
        // Arrays.asList gives a list of fixed size.
        return Arrays.asList(Keys.MYTHICRPG_PROFILE_POINT_DATA_IBFK_1);
    }

    // A transient cache, so it is not serialized; after deserialization it is null and is built
    // again on first use.
    private transient SQLProfile.SQLProfilePath _mythicrpgProfile;

    /**
     * Get the implicit join path to the
     * <code>mythicrpg_profile</code> table.
     */
    public SQLProfile.SQLProfilePath mythicrpgProfile() {
        // Built on the first call and then reused; it goes from this child table through its
        // foreign key, a to-one join.
        if (_mythicrpgProfile == null)
            _mythicrpgProfile = new SQLProfile.SQLProfilePath(this, Keys.MYTHICRPG_PROFILE_POINT_DATA_IBFK_1, null);
        return _mythicrpgProfile;
    }

    private transient SQLProfilePointArchetype.SQLProfilePointArchetypePath _mythicrpgProfilePointArchetype;

    /**
     * Get the implicit to-many join path to the
     * <code>mythicrpg_profile_point_archetype</code> table
     */
    public SQLProfilePointArchetype.SQLProfilePointArchetypePath mythicrpgProfilePointArchetype() {
        // The to-many direction: there is no child key, and the inverse of the archetype table's
        // foreign key selects the archetype rows that point at this row.
        if (_mythicrpgProfilePointArchetype == null)
            _mythicrpgProfilePointArchetype = new SQLProfilePointArchetype.SQLProfilePointArchetypePath(this, null, Keys.MYTHICRPG_PROFILE_POINT_ARCHETYPE_IBFK_1.getInverseKey());

        return _mythicrpgProfilePointArchetype;
    }

    @Override
    public SQLProfilePointData as(String alias) {
        // Aliases `this`, so an alias of an aliased or filtered instance stacks on top of it.
        return new SQLProfilePointData(DSL.name(alias), this);
    }

    @Override
    public SQLProfilePointData as(Name alias) {
        return new SQLProfilePointData(alias, this);
    }

    @Override
    public SQLProfilePointData as(Table<?> alias) {
        return new SQLProfilePointData(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfilePointData rename(String name) {
        // The null base means the result is a separate table called `name`, not an alias; its
        // column fields are created again under that name.
        return new SQLProfilePointData(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfilePointData rename(Name name) {
        return new SQLProfilePointData(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfilePointData rename(Table<?> name) {
        // Only the qualified name is taken from the given table.
        return new SQLProfilePointData(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfilePointData where(Condition condition) {
        // Keeps the current name; an aliased instance is kept as the base so the alias survives
        // the filter, while the base table passes null.
        return new SQLProfilePointData(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfilePointData where(Collection<? extends Condition> conditions) {
        // Joins all the conditions with AND and then takes the single-condition path.
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfilePointData where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfilePointData where(Field<Boolean> condition) {
        // Wraps a boolean column or expression as a condition.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfilePointData where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfilePointData where(String condition) {
        // The string goes into the SQL exactly as written, which is why @PlainSQL marks it for
        // checkers.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfilePointData where(String condition, Object... binds) {
        // Each `?` in the string is filled with the next value from `binds`, sent as a bind value.
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfilePointData where(String condition, QueryPart... parts) {
        // Placeholders such as {0} and {1} are replaced by the rendered parts in the order given.
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfilePointData whereExists(Select<?> select) {
        // Keeps rows for which the subquery returns at least one row; the subquery usually refers
        // to this table's columns.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfilePointData whereNotExists(Select<?> select) {
        // The opposite of whereExists: keeps rows for which the subquery finds nothing.
        return where(DSL.notExists(select));
    }
}

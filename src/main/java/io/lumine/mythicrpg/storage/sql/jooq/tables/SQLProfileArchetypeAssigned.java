/*
 * Describes the mythicrpg_profile_archetype_assigned table to the jOOQ query builder: three
 * non-null columns, a primary key and one foreign key to mythicrpg_profile, with both keys read
 * from Keys. Queries normally start from the shared static instance. Aliases, renames and filtered
 * derived tables come back as new instances built through the private constructors, so no call
 * changes the table object it is made on. An aliased copy points back at the instance it aliases
 * and drops the schema qualifier. mythicrpgProfile() lazily builds a join path that follows the
 * foreign key to the profile table.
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
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileArchetypeAssignedRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Each row holds a 16-byte binary profile_uuid, read as byte[], plus two VARCHAR(64) strings,
 * archetype_group and archetype. The column fields are instance fields created against this, so
 * every alias gets its own field objects, qualified by that alias's name.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class SQLProfileArchetypeAssigned extends TableImpl<SQLProfileArchetypeAssignedRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythicrpg_profile_archetype_assigned</code>
     */
    public static final SQLProfileArchetypeAssigned MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED = new SQLProfileArchetypeAssigned();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SQLProfileArchetypeAssignedRecord> getRecordType() {
        // Fetched rows come back typed as SQLProfileArchetypeAssignedRecord instead of a generic
        // Record.
        return SQLProfileArchetypeAssignedRecord.class;
    }

    /**
     * The column <code>mythicrpg_profile_archetype_assigned.profile_uuid</code>.
     */
    public final TableField<SQLProfileArchetypeAssignedRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_archetype_assigned.archetype_group</code>.
     */
    public final TableField<SQLProfileArchetypeAssignedRecord, String> ARCHETYPE_GROUP = createField(DSL.name("archetype_group"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_archetype_assigned.archetype</code>.
     */
    public final TableField<SQLProfileArchetypeAssignedRecord, String> ARCHETYPE = createField(DSL.name("archetype"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    // The as() methods and the public alias constructors all end up here, with no table parameters
    // and no filter. A null aliased argument stands for the real table; a non-null one marks an
    // alias, which is what aliased() reports later.
    private SQLProfileArchetypeAssigned(Name alias, Table<SQLProfileArchetypeAssignedRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    private SQLProfileArchetypeAssigned(Name alias, Table<SQLProfileArchetypeAssignedRecord> aliased, Field<?>[] parameters, Condition where) {
        // Every instance passes a null schema here, and getSchema() supplies DEFAULT_SCHEMA
        // instead for unaliased tables. The where argument is null for a plain table and holds the
        // filter for a derived table made by where().
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_archetype_assigned</code> table
     * reference
     */
    public SQLProfileArchetypeAssigned(String alias) {
        // The alias always targets the shared reference instance, so new
        // SQLProfileArchetypeAssigned("a") reads the same table under the name a.
        this(DSL.name(alias), MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_archetype_assigned</code> table
     * reference
     */
    public SQLProfileArchetypeAssigned(Name alias) {
        this(alias, MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED);
    }

    /**
     * Create a <code>mythicrpg_profile_archetype_assigned</code> table reference
     */
    public SQLProfileArchetypeAssigned() {
        // The static reference instance is built through this constructor; null aliased makes it
        // the table itself rather than an alias.
        this(DSL.name("mythicrpg_profile_archetype_assigned"), null);
    }

    // Used for implicit joins: path and the two keys say how this table is reached from table O.
    // The reference instance is passed as the aliased table, so the path reads these same columns.
    public <O extends Record> SQLProfileArchetypeAssigned(Table<O> path, ForeignKey<O, SQLProfileArchetypeAssignedRecord> childPath, InverseForeignKey<O, SQLProfileArchetypeAssignedRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED);
    }

    /**
     * A subtype implementing {@link Path} for simplified path-based joins.
     */
    public static class SQLProfileArchetypeAssignedPath extends SQLProfileArchetypeAssigned implements Path<SQLProfileArchetypeAssignedRecord> {

        private static final long serialVersionUID = 1L;
        public <O extends Record> SQLProfileArchetypeAssignedPath(Table<O> path, ForeignKey<O, SQLProfileArchetypeAssignedRecord> childPath, InverseForeignKey<O, SQLProfileArchetypeAssignedRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        private SQLProfileArchetypeAssignedPath(Name alias, Table<SQLProfileArchetypeAssignedRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * Overriding as() here keeps the result a Path, so path-based joins still work on the
         * aliased copy; the inherited versions would return the plain table type.
         */
        @Override
        public SQLProfileArchetypeAssignedPath as(String alias) {
            return new SQLProfileArchetypeAssignedPath(DSL.name(alias), this);
        }

        @Override
        public SQLProfileArchetypeAssignedPath as(Name alias) {
            return new SQLProfileArchetypeAssignedPath(alias, this);
        }

        @Override
        public SQLProfileArchetypeAssignedPath as(Table<?> alias) {
            return new SQLProfileArchetypeAssignedPath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // An aliased table returns null so it is referenced only by its alias, with no schema
        // prefix.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public UniqueKey<SQLProfileArchetypeAssignedRecord> getPrimaryKey() {
        // The key object is shared through Keys, so every alias reports the same primary key.
        return Keys.KEY_MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED_PRIMARY;
    }

    @Override
    public List<ForeignKey<SQLProfileArchetypeAssignedRecord, ?>> getReferences() {
        // A one-element list: the only outgoing reference is the same foreign key that
        // mythicrpgProfile() follows.
        return Arrays.asList(Keys.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED_IBFK_1);
    }

    // Cache for mythicrpgProfile(); transient, so it is skipped on serialization and rebuilt on
    // the next call.
    private transient SQLProfile.SQLProfilePath _mythicrpgProfile;

    /**
     * Get the implicit join path to the
     * <code>mythicrpg_profile</code> table.
     */
    public SQLProfile.SQLProfilePath mythicrpgProfile() {
        // Built on first use and then reused, so repeated calls on one instance return the same
        // path object. Passing this as the source ties the join to this exact alias.
        if (_mythicrpgProfile == null)
            _mythicrpgProfile = new SQLProfile.SQLProfilePath(this, Keys.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED_IBFK_1, null);

        return _mythicrpgProfile;
    }

    @Override
    public SQLProfileArchetypeAssigned as(String alias) {
        return new SQLProfileArchetypeAssigned(DSL.name(alias), this);
    }

    @Override
    public SQLProfileArchetypeAssigned as(Name alias) {
        return new SQLProfileArchetypeAssigned(alias, this);
    }

    @Override
    public SQLProfileArchetypeAssigned as(Table<?> alias) {
        // The alias borrows the other table's qualified name only, not its columns.
        return new SQLProfileArchetypeAssigned(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileArchetypeAssigned rename(String name) {
        // Null aliased makes the result a separate base table under the new name rather than an
        // alias, so getSchema() gives it DEFAULT_SCHEMA again.
        return new SQLProfileArchetypeAssigned(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileArchetypeAssigned rename(Name name) {
        return new SQLProfileArchetypeAssigned(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileArchetypeAssigned rename(Table<?> name) {
        return new SQLProfileArchetypeAssigned(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeAssigned where(Condition condition) {
        // Keeps the current name. An aliased table stays tied to this instance, while an unaliased
        // one passes null and stays the base table. Only the given condition goes into the new
        // instance.
        return new SQLProfileArchetypeAssigned(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeAssigned where(Collection<? extends Condition> conditions) {
        // Every other where overload funnels into where(Condition); here the conditions in the
        // collection are combined with AND.
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeAssigned where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeAssigned where(Field<Boolean> condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileArchetypeAssigned where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileArchetypeAssigned where(String condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileArchetypeAssigned where(String condition, Object... binds) {
        // Each ? in the text is bound, in order, to the matching value in binds.
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileArchetypeAssigned where(String condition, QueryPart... parts) {
        // Placeholders such as {0} in the text are replaced by the query part at that index.
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeAssigned whereExists(Select<?> select) {
        // Wraps EXISTS (select) as the filter. Unless select refers to this table's columns, the
        // test gives the same answer for every row, so it keeps all rows or none.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeAssigned whereNotExists(Select<?> select) {
        return where(DSL.notExists(select));
    }
}

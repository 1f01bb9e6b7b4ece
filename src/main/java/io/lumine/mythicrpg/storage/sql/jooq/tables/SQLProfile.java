/*
 * Describes the mythicrpg_profile table as a typed table object for the bundled jOOQ query
 * builder. Each row ties a profile_uuid and a slot number to a player_uuid and may carry a name.
 * Its one foreign key, MYTHICRPG_PROFILE_IBFK_1, gives a to-one path back to mythicrpg_player.
 * Five child tables reference this table, giving to-many paths to archetype assignments, archetype
 * data, bindings, point data and spells. Queries start from the shared MYTHICRPG_PROFILE instance.
 * The as, rename and where methods return new references and never change that instance.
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
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The column fields are created per instance against this, so every alias or derived copy carries
 * its own set of columns under its own name.
 */
public class SQLProfile extends TableImpl<SQLProfileRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythicrpg_profile</code>
     */
    public static final SQLProfile MYTHICRPG_PROFILE = new SQLProfile();

    /**
     * Tells the query builder to materialise each fetched row of this table as a SQLProfileRecord.
     */
    public Class<SQLProfileRecord> getRecordType() {
        return SQLProfileRecord.class;
    }

    /**
     * The column <code>mythicrpg_profile.player_uuid</code>.
     */
    public final TableField<SQLProfileRecord, byte[]> PLAYER_UUID = createField(DSL.name("player_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile.profile_uuid</code>.
     */
    public final TableField<SQLProfileRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile.slot</code>.
     */
    public final TableField<SQLProfileRecord, Short> SLOT = createField(DSL.name("slot"), SQLDataType.SMALLINT.nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile.name</code>.
     */
    public final TableField<SQLProfileRecord, String> NAME = createField(DSL.name("name"), SQLDataType.VARCHAR(128).defaultValue(DSL.inline("NULL", SQLDataType.VARCHAR)), this, "");

    /**
     * Used by as and rename. It sets no parameters and no filter, so the result is a plain table
     * reference.
     */
    private SQLProfile(Name alias, Table<SQLProfileRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    private SQLProfile(Name alias, Table<SQLProfileRecord> aliased, Field<?>[] parameters, Condition where) {
        // The schema argument is null, so the schema is resolved through getSchema. A non-null
        // where turns the reference into an inline derived table filtered by that condition.
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythicrpg_profile</code> table reference
     */
    public SQLProfile(String alias) {
        // Both public alias constructors alias the shared base instance, so new SQLProfile("pr")
        // refers to mythicrpg_profile under the name pr.
        this(DSL.name(alias), MYTHICRPG_PROFILE);
    }

    /**
     * Create an aliased <code>mythicrpg_profile</code> table reference
     */
    public SQLProfile(Name alias) {
        this(alias, MYTHICRPG_PROFILE);
    }

    /**
     * Create a <code>mythicrpg_profile</code> table reference
     */
    public SQLProfile() {
        // The base reference carries the real table name and no aliased table, which makes
        // aliased() false and getSchema return DEFAULT_SCHEMA.
        this(DSL.name("mythicrpg_profile"), null);
    }

    /**
     * Builds this table as the far end of an implicit join from path. mythicrpgPlayer on this
     * class does the same for the player table through SQLPlayerPath, using the foreign key as
     * childPath.
     */
    public <O extends Record> SQLProfile(Table<O> path, ForeignKey<O, SQLProfileRecord> childPath, InverseForeignKey<O, SQLProfileRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICRPG_PROFILE);
    }

    /**
     * A subtype implementing {@link Path} for simplified path-based joins.
     */
    public static class SQLProfilePath extends SQLProfile implements Path<SQLProfileRecord> {

        private static final long serialVersionUID = 1L;
        /**
         * SQLProfilePath is what SQLPlayer.mythicrpgProfile returns. It carries the inverse
         * foreign key as parentPath, so the join runs from one player to many profiles.
         */
        public <O extends Record> SQLProfilePath(Table<O> path, ForeignKey<O, SQLProfileRecord> childPath, InverseForeignKey<O, SQLProfileRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        private SQLProfilePath(Name alias, Table<SQLProfileRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * These overrides keep the SQLProfilePath type when a path is aliased, so it can still
         * serve as a join Path.
         */
        @Override
        public SQLProfilePath as(String alias) {
            return new SQLProfilePath(DSL.name(alias), this);
        }

        @Override
        public SQLProfilePath as(Name alias) {
            return new SQLProfilePath(alias, this);
        }

        @Override
        public SQLProfilePath as(Table<?> alias) {
            return new SQLProfilePath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // An aliased reference returns no schema, so its alias is not prefixed with a schema name.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public UniqueKey<SQLProfileRecord> getPrimaryKey() {
        // The primary key and the extra unique key below are both defined in Keys, so a profile
        // row is unique under each of them separately.
        return Keys.KEY_MYTHICRPG_PROFILE_PRIMARY;
    }

    @Override
    public List<UniqueKey<SQLProfileRecord>> getUniqueKeys() {
        return Arrays.asList(Keys.KEY_MYTHICRPG_PROFILE_PROFILE_UUID);
    }

    @Override
    public List<ForeignKey<SQLProfileRecord, ?>> getReferences() {
        // The only declared reference is MYTHICRPG_PROFILE_IBFK_1. It is the same key that
        // SQLPlayer uses in inverse form for its to-many path to profiles.
        return Arrays.asList(Keys.MYTHICRPG_PROFILE_IBFK_1);
    }

    /**
     * Cache for the to-one player path. It is transient, so it is not serialized and is rebuilt on
     * first use after deserialization.
     */
    private transient SQLPlayer.SQLPlayerPath _mythicrpgPlayer;

    /**
     * Get the implicit join path to the <code>mythicrpg_player</code> table.
     */
    public SQLPlayer.SQLPlayerPath mythicrpgPlayer() {
        // The foreign key is passed as childPath with no parentPath, so the join runs from a
        // profile row to its single owning player. It is created once and then reused.
        if (_mythicrpgPlayer == null)
            _mythicrpgPlayer = new SQLPlayer.SQLPlayerPath(this, Keys.MYTHICRPG_PROFILE_IBFK_1, null);

        return _mythicrpgPlayer;
    }

    private transient SQLProfileArchetypeAssigned.SQLProfileArchetypeAssignedPath _mythicrpgProfileArchetypeAssigned;

    /**
     * Get the implicit to-many join path to the
     * <code>mythicrpg_profile_archetype_assigned</code> table
     */
    public SQLProfileArchetypeAssigned.SQLProfileArchetypeAssignedPath mythicrpgProfileArchetypeAssigned() {
        // Each child path below follows the same pattern. The child table's foreign key to this
        // table is inverted and passed as parentPath, which makes the join to-many, and the result
        // is cached in its transient field on the first call.
        if (_mythicrpgProfileArchetypeAssigned == null)
            _mythicrpgProfileArchetypeAssigned = new SQLProfileArchetypeAssigned.SQLProfileArchetypeAssignedPath(this, null, Keys.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED_IBFK_1.getInverseKey());

        return _mythicrpgProfileArchetypeAssigned;
    }

    private transient SQLProfileArchetypeData.SQLProfileArchetypeDataPath _mythicrpgProfileArchetypeData;

    /**
     * Get the implicit to-many join path to the
     * <code>mythicrpg_profile_archetype_data</code> table
     */
    public SQLProfileArchetypeData.SQLProfileArchetypeDataPath mythicrpgProfileArchetypeData() {
        // Uses the archetype-data table's own foreign key, so joining here does not pass through
        // the archetype-assigned rows.
        if (_mythicrpgProfileArchetypeData == null)
            _mythicrpgProfileArchetypeData = new SQLProfileArchetypeData.SQLProfileArchetypeDataPath(this, null, Keys.MYTHICRPG_PROFILE_ARCHETYPE_DATA_IBFK_1.getInverseKey());

        return _mythicrpgProfileArchetypeData;
    }

    private transient SQLProfileBinding.SQLProfileBindingPath _mythicrpgProfileBinding;

    /**
     * Get the implicit to-many join path to the
     * <code>mythicrpg_profile_binding</code> table
     */
    public SQLProfileBinding.SQLProfileBindingPath mythicrpgProfileBinding() {
        if (_mythicrpgProfileBinding == null)
            _mythicrpgProfileBinding = new SQLProfileBinding.SQLProfileBindingPath(this, null, Keys.MYTHICRPG_PROFILE_BINDING_IBFK_1.getInverseKey());

        return _mythicrpgProfileBinding;
    }

    private transient SQLProfilePointData.SQLProfilePointDataPath _mythicrpgProfilePointData;

    /**
     * Get the implicit to-many join path to the
     * <code>mythicrpg_profile_point_data</code> table
     */
    public SQLProfilePointData.SQLProfilePointDataPath mythicrpgProfilePointData() {
        if (_mythicrpgProfilePointData == null)
            _mythicrpgProfilePointData = new SQLProfilePointData.SQLProfilePointDataPath(this, null, Keys.MYTHICRPG_PROFILE_POINT_DATA_IBFK_1.getInverseKey());

        return _mythicrpgProfilePointData;
    }

    private transient SQLProfileSpell.SQLProfileSpellPath _mythicrpgProfileSpell;

    /**
     * Get the implicit to-many join path to the
     * <code>mythicrpg_profile_spell</code> table
     */
    public SQLProfileSpell.SQLProfileSpellPath mythicrpgProfileSpell() {
        // Spell rows are reached directly from a profile. Only the five child tables wired here
        // have paths from this class.
        if (_mythicrpgProfileSpell == null)
            _mythicrpgProfileSpell = new SQLProfileSpell.SQLProfileSpellPath(this, null, Keys.MYTHICRPG_PROFILE_SPELL_IBFK_1.getInverseKey());

        return _mythicrpgProfileSpell;
    }

    @Override
    public SQLProfile as(String alias) {
        // Aliasing passes this as the aliased table, so the new name still maps to this table's
        // columns, keys and references.
        return new SQLProfile(DSL.name(alias), this);
    }

    @Override
    public SQLProfile as(Name alias) {
        return new SQLProfile(alias, this);
    }

    @Override
    public SQLProfile as(Table<?> alias) {
        return new SQLProfile(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfile rename(String name) {
        // Renaming passes no aliased table, so the result acts as a base table under a different
        // name rather than as an alias.
        return new SQLProfile(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfile rename(Name name) {
        return new SQLProfile(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfile rename(Table<?> name) {
        return new SQLProfile(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfile where(Condition condition) {
        // Keeps the current name and attaches the filter. An aliased reference passes itself so
        // the alias stays in place, while a base reference passes null and remains a base table.
        return new SQLProfile(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfile where(Collection<? extends Condition> conditions) {
        // Conditions from a collection are combined with AND before delegating, so
        // where(List.of(a, b)) filters like where(a.and(b)).
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfile where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfile where(Field<Boolean> condition) {
        // The Field form wraps a boolean column or expression as a Condition and delegates to
        // where(Condition).
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfile where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfile where(String condition) {
        // The plain-SQL forms insert the given text into the query as written. Binds or parts fill
        // its placeholders before it is wrapped and delegated.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfile where(String condition, Object... binds) {
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfile where(String condition, QueryPart... parts) {
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfile whereExists(Select<?> select) {
        // Keeps only the profile rows for which the given subquery returns at least one row.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfile whereNotExists(Select<?> select) {
        // Keeps only the profile rows for which the given subquery returns no rows.
        return where(DSL.notExists(select));
    }
}

/*
 * Gives jOOQ queries a typed model of mythicrpg_profile_archetype_data, with seven non-null
 * columns, a primary key and a single foreign key to mythicrpg_profile, both keys taken from Keys.
 * Callers begin from the static MYTHICRPG_PROFILE_ARCHETYPE_DATA instance. as, rename and where
 * each return a fresh object built by the private constructors and leave the receiver unchanged.
 * Aliases remember the instance they alias and render without a schema. mythicrpgProfile() caches
 * a join path that walks the foreign key to the profile table.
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
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileArchetypeDataRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Each row pairs a 16-byte binary profile_uuid (byte[]) and a VARCHAR(64) archetype_id with an
 * INTEGER level, a DOUBLE experience, two VARCHAR(64) strings named source and sourceData, and a
 * TINYINT unlocked read as Byte. An insert that leaves out unlocked stores the inlined default 1.
 * The sourceData name is passed as written, so its camel case is kept. Column fields are
 * per-instance, so each alias builds its own set, qualified by that alias.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class SQLProfileArchetypeData extends TableImpl<SQLProfileArchetypeDataRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythicrpg_profile_archetype_data</code>
     */
    public static final SQLProfileArchetypeData MYTHICRPG_PROFILE_ARCHETYPE_DATA = new SQLProfileArchetypeData();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SQLProfileArchetypeDataRecord> getRecordType() {
        // Rows fetched through this table are typed as SQLProfileArchetypeDataRecord.
        return SQLProfileArchetypeDataRecord.class;
    }

    /**
     * The column <code>mythicrpg_profile_archetype_data.profile_uuid</code>.
     */
    public final TableField<SQLProfileArchetypeDataRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_archetype_data.archetype_id</code>.
     */
    public final TableField<SQLProfileArchetypeDataRecord, String> ARCHETYPE_ID = createField(DSL.name("archetype_id"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_archetype_data.level</code>.
     */
    public final TableField<SQLProfileArchetypeDataRecord, Integer> LEVEL = createField(DSL.name("level"), SQLDataType.INTEGER.nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_archetype_data.experience</code>.
     */
    public final TableField<SQLProfileArchetypeDataRecord, Double> EXPERIENCE = createField(DSL.name("experience"), SQLDataType.DOUBLE.nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_archetype_data.source</code>.
     */
    public final TableField<SQLProfileArchetypeDataRecord, String> SOURCE = createField(DSL.name("source"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_archetype_data.sourceData</code>.
     */
    public final TableField<SQLProfileArchetypeDataRecord, String> SOURCEDATA = createField(DSL.name("sourceData"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_archetype_data.unlocked</code>.
     */
    public final TableField<SQLProfileArchetypeDataRecord, Byte> UNLOCKED = createField(DSL.name("unlocked"), SQLDataType.TINYINT.nullable(false).defaultValue(DSL.inline("1", SQLDataType.TINYINT)), this, "");

    // The shared route for aliases: no table parameters and no filter. aliased is null only when
    // the object is the table itself; otherwise it is the table being aliased, and aliased() later
    // reports which case applies.
    private SQLProfileArchetypeData(Name alias, Table<SQLProfileArchetypeDataRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    private SQLProfileArchetypeData(Name alias, Table<SQLProfileArchetypeDataRecord> aliased, Field<?>[] parameters, Condition where) {
        // The schema slot is always null here; getSchema() decides the schema at render time. A
        // non-null where turns the instance into an inline derived table filtered by that
        // condition.
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_archetype_data</code> table
     * reference
     */
    public SQLProfileArchetypeData(String alias) {
        // Aliases always wrap the reference instance, so new SQLProfileArchetypeData("d") queries
        // the same table under the name d with its own column fields.
        this(DSL.name(alias), MYTHICRPG_PROFILE_ARCHETYPE_DATA);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_archetype_data</code> table
     * reference
     */
    public SQLProfileArchetypeData(Name alias) {
        this(alias, MYTHICRPG_PROFILE_ARCHETYPE_DATA);
    }

    /**
     * Create a <code>mythicrpg_profile_archetype_data</code> table reference
     */
    public SQLProfileArchetypeData() {
        // The constructor behind MYTHICRPG_PROFILE_ARCHETYPE_DATA: it carries the real table name
        // and no aliased table.
        this(DSL.name("mythicrpg_profile_archetype_data"), null);
    }

    // Builds the target of an implicit join coming from table O through the given key. The
    // reference instance is passed as the aliased table, so the joined columns match the real
    // table's.
    public <O extends Record> SQLProfileArchetypeData(Table<O> path, ForeignKey<O, SQLProfileArchetypeDataRecord> childPath, InverseForeignKey<O, SQLProfileArchetypeDataRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICRPG_PROFILE_ARCHETYPE_DATA);
    }

    /**
     * A subtype implementing {@link Path} for simplified path-based joins.
     */
    public static class SQLProfileArchetypeDataPath extends SQLProfileArchetypeData implements Path<SQLProfileArchetypeDataRecord> {

        private static final long serialVersionUID = 1L;
        /**
         * Path instances come from this constructor when another table walks a key toward this
         * one.
         */
        public <O extends Record> SQLProfileArchetypeDataPath(Table<O> path, ForeignKey<O, SQLProfileArchetypeDataRecord> childPath, InverseForeignKey<O, SQLProfileArchetypeDataRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        private SQLProfileArchetypeDataPath(Name alias, Table<SQLProfileArchetypeDataRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * These as() overrides return the Path subtype, so an aliased path can still take part in
         * path-based joins.
         */
        @Override
        public SQLProfileArchetypeDataPath as(String alias) {
            return new SQLProfileArchetypeDataPath(DSL.name(alias), this);
        }

        @Override
        public SQLProfileArchetypeDataPath as(Name alias) {
            return new SQLProfileArchetypeDataPath(alias, this);
        }

        @Override
        public SQLProfileArchetypeDataPath as(Table<?> alias) {
            return new SQLProfileArchetypeDataPath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // Aliases get no schema, so SQL refers to them by alias alone; the unaliased table is
        // placed in DEFAULT_SCHEMA.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public UniqueKey<SQLProfileArchetypeDataRecord> getPrimaryKey() {
        // Taken from Keys, so the base table and all its aliases report one shared key object.
        return Keys.KEY_MYTHICRPG_PROFILE_ARCHETYPE_DATA_PRIMARY;
    }

    @Override
    public List<ForeignKey<SQLProfileArchetypeDataRecord, ?>> getReferences() {
        // The list always has one entry, the foreign key toward mythicrpg_profile that
        // mythicrpgProfile() also uses.
        return Arrays.asList(Keys.MYTHICRPG_PROFILE_ARCHETYPE_DATA_IBFK_1);
    }

    // Lazily filled by mythicrpgProfile(). Being transient, it is dropped on serialization and
    // rebuilt on demand.
    private transient SQLProfile.SQLProfilePath _mythicrpgProfile;

    /**
     * Get the implicit join path to the
     * <code>mythicrpg_profile</code> table.
     */
    public SQLProfile.SQLProfilePath mythicrpgProfile() {
        // Creates the path once per instance and returns that same object on later calls. Because
        // this is the path source, a join from alias d uses d's columns.
        if (_mythicrpgProfile == null)
            _mythicrpgProfile = new SQLProfile.SQLProfilePath(this, Keys.MYTHICRPG_PROFILE_ARCHETYPE_DATA_IBFK_1, null);

        return _mythicrpgProfile;
    }

    @Override
    public SQLProfileArchetypeData as(String alias) {
        return new SQLProfileArchetypeData(DSL.name(alias), this);
    }

    @Override
    public SQLProfileArchetypeData as(Name alias) {
        return new SQLProfileArchetypeData(alias, this);
    }

    @Override
    public SQLProfileArchetypeData as(Table<?> alias) {
        // Takes only the qualified name of the given table as the new alias.
        return new SQLProfileArchetypeData(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileArchetypeData rename(String name) {
        // A null aliased argument gives a new base table named name, not an alias, so getSchema()
        // places it back in DEFAULT_SCHEMA.
        return new SQLProfileArchetypeData(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileArchetypeData rename(Name name) {
        return new SQLProfileArchetypeData(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileArchetypeData rename(Table<?> name) {
        return new SQLProfileArchetypeData(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeData where(Condition condition) {
        // The name stays the same. An aliased instance passes itself along so the derived table
        // still reads from the alias, while an unaliased one passes null. Only the condition given
        // here is stored in the new instance.
        return new SQLProfileArchetypeData(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeData where(Collection<? extends Condition> conditions) {
        // All where overloads reduce to where(Condition); a collection is merged into a single AND
        // condition first.
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeData where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeData where(Field<Boolean> condition) {
        // Wraps a boolean-valued field as a condition, so the filter keeps rows where the field is
        // true.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileArchetypeData where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileArchetypeData where(String condition) {
        // The string is used as a raw SQL condition, exactly as written.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileArchetypeData where(String condition, Object... binds) {
        // Each ? placeholder in the text is bound in order to the next value in binds.
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileArchetypeData where(String condition, QueryPart... parts) {
        // Placeholders like {0} in the text take the query part at that index.
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeData whereExists(Select<?> select) {
        // Filters by EXISTS (select). If select is not correlated with this table, every row gets
        // the same result, so the derived table holds all rows or none.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileArchetypeData whereNotExists(Select<?> select) {
        // Same as whereExists but negated, so an uncorrelated select that returns rows leaves the
        // derived table empty.
        return where(DSL.notExists(select));
    }
}

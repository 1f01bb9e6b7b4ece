package io.lumine.mythicrpg.storage.sql.jooq.tables;

import io.lumine.mythic.bukkit.utils.lib.jooq.Condition;
import io.lumine.mythic.bukkit.utils.lib.jooq.Field;
import io.lumine.mythic.bukkit.utils.lib.jooq.Name;
import io.lumine.mythic.bukkit.utils.lib.jooq.PlainSQL;
import io.lumine.mythic.bukkit.utils.lib.jooq.QueryPart;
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
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileTalentRecord;

import java.util.Collection;

/**
 * Maps table mythicrpg_profile_talent. All four columns are NOT NULL, so each record needs
 * profile_uuid, talenttree_id, talent and points set. No foreign keys are declared, so this table
 * offers no implicit join paths.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class SQLProfileTalent extends TableImpl<SQLProfileTalentRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythicrpg_profile_talent</code>
     */
    public static final SQLProfileTalent MYTHICRPG_PROFILE_TALENT = new SQLProfileTalent();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SQLProfileTalentRecord> getRecordType() {
        return SQLProfileTalentRecord.class;
    }

    /**
     * The column <code>mythicrpg_profile_talent.profile_uuid</code>.
     */
    public final TableField<SQLProfileTalentRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_talent.talenttree_id</code>.
     */
    public final TableField<SQLProfileTalentRecord, String> TALENTTREE_ID = createField(DSL.name("talenttree_id"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_talent.talent</code>.
     */
    public final TableField<SQLProfileTalentRecord, String> TALENT = createField(DSL.name("talent"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    /**
     * The column <code>mythicrpg_profile_talent.points</code>.
     */
    public final TableField<SQLProfileTalentRecord, Integer> POINTS = createField(DSL.name("points"), SQLDataType.INTEGER.nullable(false), this, "");

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    private SQLProfileTalent(Name alias, Table<SQLProfileTalentRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    private SQLProfileTalent(Name alias, Table<SQLProfileTalentRecord> aliased, Field<?>[] parameters, Condition where) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_talent</code> table reference
     */
    public SQLProfileTalent(String alias) {
        this(DSL.name(alias), MYTHICRPG_PROFILE_TALENT);
    }

    /**
     * Create an aliased <code>mythicrpg_profile_talent</code> table reference
     */
    public SQLProfileTalent(Name alias) {
        this(alias, MYTHICRPG_PROFILE_TALENT);
    }

    /**
     * Create a <code>mythicrpg_profile_talent</code> table reference
     */
    public SQLProfileTalent() {
        // A null aliased table marks this as the base table itself.
        this(DSL.name("mythicrpg_profile_talent"), null);
    }

    @Override
    public Schema getSchema() {
        // Aliased references return no schema, so the alias is rendered bare. Only the unaliased
        // table reports the default schema.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public UniqueKey<SQLProfileTalentRecord> getPrimaryKey() {
        return Keys.KEY_MYTHICRPG_PROFILE_TALENT_PRIMARY;
    }

    @Override
    public SQLProfileTalent as(String alias) {
        return new SQLProfileTalent(DSL.name(alias), this);
    }

    @Override
    public SQLProfileTalent as(Name alias) {
        return new SQLProfileTalent(alias, this);
    }

    @Override
    public SQLProfileTalent as(Table<?> alias) {
        // Only the other table's qualified name is used as the alias.
        return new SQLProfileTalent(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileTalent rename(String name) {
        // A null aliased table makes this a plain table under the new name rather than an alias.
        // Any alias on this instance is lost.
        return new SQLProfileTalent(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileTalent rename(Name name) {
        return new SQLProfileTalent(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileTalent rename(Table<?> name) {
        return new SQLProfileTalent(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileTalent where(Condition condition) {
        // Keeps the current name. An aliased instance passes itself so the filter applies under
        // that alias; otherwise the base table is filtered.
        return new SQLProfileTalent(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileTalent where(Collection<? extends Condition> conditions) {
        // An empty collection makes DSL.and yield a condition that filters nothing.
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileTalent where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileTalent where(Field<Boolean> condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileTalent where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileTalent where(String condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileTalent where(String condition, Object... binds) {
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileTalent where(String condition, QueryPart... parts) {
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileTalent whereExists(Select<?> select) {
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileTalent whereNotExists(Select<?> select) {
        return where(DSL.notExists(select));
    }
}

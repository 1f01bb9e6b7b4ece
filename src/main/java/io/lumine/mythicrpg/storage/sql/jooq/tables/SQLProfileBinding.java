/*
 * Gives jOOQ a typed model of the mythicrpg_profile_binding table so queries can use its columns
 * by name and type. The static MYTHICRPG_PROFILE_BINDING instance is the base table. The as,
 * rename and where methods each build a new instance that refers back to the base or to the
 * receiver, and none of them changes the receiver. Each instance carries its own column fields,
 * one index and one foreign key. mythicrpgProfile turns that key into a cached join path to the
 * profile table, and the nested path class keeps its path type when aliased.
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
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.SQLDataType;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.TableImpl;
import io.lumine.mythicrpg.storage.sql.jooq.DefaultSchema;
import io.lumine.mythicrpg.storage.sql.jooq.Indexes;
import io.lumine.mythicrpg.storage.sql.jooq.Keys;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileBindingRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SQLProfileBinding extends TableImpl<SQLProfileBindingRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * Built by the no-argument constructor with a null aliased table, so this is the unaliased
     * base. The alias and foreign-key constructors read this field as their aliased table. It is
     * null only while this instance itself is being built, and that build never reads it.
     */
    public static final SQLProfileBinding MYTHICRPG_PROFILE_BINDING = new SQLProfileBinding();

    public Class<SQLProfileBindingRecord> getRecordType() {
        return SQLProfileBindingRecord.class;
    }

    /**
     * These are instance fields, so every alias or renamed copy gets its own set bound to itself.
     * They are created after the superclass constructor returns. profile_uuid is a fixed 16-byte
     * binary value.
     */
    public final TableField<SQLProfileBindingRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");
    public final TableField<SQLProfileBindingRecord, Integer> SLOT = createField(DSL.name("slot"), SQLDataType.INTEGER.nullable(false), this, "");
    public final TableField<SQLProfileBindingRecord, String> SPELL = createField(DSL.name("spell"), SQLDataType.VARCHAR(64).nullable(false), this, "");
    /**
     * data is the only column in this table not declared non-null. Its default is given as an
     * inlined VARCHAR literal rather than a bind value.
     */
    public final TableField<SQLProfileBindingRecord, String> DATA = createField(DSL.name("data"), SQLDataType.VARCHAR(64).defaultValue(DSL.inline("NULL", SQLDataType.VARCHAR)), this, "");
    /**
     * Filled on the first call to mythicrpgProfile. It is transient, so serialization leaves it
     * out and it is rebuilt lazily afterwards.
     */
    private transient SQLProfile.SQLProfilePath _mythicrpgProfile;

    private SQLProfileBinding(Name alias, Table<SQLProfileBindingRecord> aliased) {
        this(alias, aliased, (Field<?>[]) null, null);
    }

    /**
     * Every constructor except the foreign-key one ends here. The null schema argument leaves
     * schema lookup to getSchema, and the comment and table options are fixed.
     */
    private SQLProfileBinding(Name alias, Table<SQLProfileBindingRecord> aliased, Field<?>[] parameters, Condition where) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Creates an alias of the base table. For example, new SQLProfileBinding("b") yields a table
     * named b that stands for mythicrpg_profile_binding.
     */
    public SQLProfileBinding(String alias) {
        this(DSL.name(alias), MYTHICRPG_PROFILE_BINDING);
    }

    public SQLProfileBinding(Name alias) {
        this(alias, MYTHICRPG_PROFILE_BINDING);
    }

    /**
     * The null aliased table is what makes aliased() false, so getSchema returns the default
     * schema.
     */
    public SQLProfileBinding() {
        this(DSL.name("mythicrpg_profile_binding"), null);
    }

    /**
     * Builds this table as the far end of a join path that starts at path and follows childPath or
     * parentPath, with the base table as what it aliases.
     */
    public <O extends Record> SQLProfileBinding(Table<O> path, ForeignKey<O, SQLProfileBindingRecord> childPath, InverseForeignKey<O, SQLProfileBindingRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICRPG_PROFILE_BINDING);
    }

    /**
     * Returned by navigation methods on other tables. Implementing Path lets jOOQ treat it as an
     * implicit join target.
     */
    public static class SQLProfileBindingPath extends SQLProfileBinding implements Path<SQLProfileBindingRecord> {

        private static final long serialVersionUID = 1L;

        public <O extends Record> SQLProfileBindingPath(Table<O> path, ForeignKey<O, SQLProfileBindingRecord> childPath, InverseForeignKey<O, SQLProfileBindingRecord> parentPath) {
            super(path, childPath, parentPath);
        }

        private SQLProfileBindingPath(Name alias, Table<SQLProfileBindingRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * Overridden so that aliasing a path still yields a path, with the receiver as the aliased
         * table.
         */
        @Override
        public SQLProfileBinding.SQLProfileBindingPath as(String alias) {
            return new SQLProfileBinding.SQLProfileBindingPath(DSL.name(alias), this);
        }

        @Override
        public SQLProfileBinding.SQLProfileBindingPath as(Name alias) {
            return new SQLProfileBinding.SQLProfileBindingPath(alias, this);
        }

        @Override
        public SQLProfileBinding.SQLProfileBindingPath as(Table<?> alias) {
            return new SQLProfileBinding.SQLProfileBindingPath(alias.getQualifiedName(), this);
        }
    }

    /**
     * Aliases render without a schema prefix. The base table, renamed copies and filtered
     * unaliased copies report DEFAULT_SCHEMA.
     */
    public Schema getSchema() {
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    public List<Index> getIndexes() {
        return Arrays.<Index>asList(Indexes.MYTHICRPG_PROFILE_BINDING_PROFILE_UUID);
    }

    /**
     * This single foreign key is the same one mythicrpgProfile follows, so the declared reference
     * and the navigation path agree.
     */
    public List<ForeignKey<SQLProfileBindingRecord, ?>> getReferences() {
        return Arrays.asList(Keys.MYTHICRPG_PROFILE_BINDING_IBFK_1);
    }

    /**
     * Builds the path once per instance and then returns the same object. Because it passes this,
     * a path taken from an alias starts from that alias.
     */
    public SQLProfile.SQLProfilePath mythicrpgProfile() {
        if (_mythicrpgProfile == null) {
            _mythicrpgProfile = new SQLProfile.SQLProfilePath(this, Keys.MYTHICRPG_PROFILE_BINDING_IBFK_1, null);
        }

        return _mythicrpgProfile;
    }

    @Override
    public SQLProfileBinding as(String alias) {
        return new SQLProfileBinding(DSL.name(alias), this);
    }

    @Override
    public SQLProfileBinding as(Name alias) {
        return new SQLProfileBinding(alias, this);
    }

    @Override
    public SQLProfileBinding as(Table<?> alias) {
        return new SQLProfileBinding(alias.getQualifiedName(), this);
    }

    /**
     * Unlike as, this passes a null aliased table, so the result is a new unaliased table under
     * the given name that keeps the default schema.
     */
    @Override
    public SQLProfileBinding rename(String name) {
        return new SQLProfileBinding(DSL.name(name), null);
    }

    @Override
    public SQLProfileBinding rename(Name name) {
        return new SQLProfileBinding(name, null);
    }

    @Override
    public SQLProfileBinding rename(Table<?> name) {
        return new SQLProfileBinding(name.getQualifiedName(), null);
    }

    /**
     * Keeps the receiver's name. An aliased receiver becomes the aliased table of the filtered
     * copy, while an unaliased receiver leaves it null, so the copy stays unaliased with the
     * condition attached.
     */
    @Override
    public SQLProfileBinding where(Condition condition) {
        return new SQLProfileBinding(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Every other where overload, plus whereExists and whereNotExists, funnels into
     * where(Condition). Here the collection is combined with AND.
     */
    @Override
    public SQLProfileBinding where(Collection<? extends Condition> conditions) {
        return where(DSL.and(conditions));
    }

    @Override
    public SQLProfileBinding where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    @Override
    public SQLProfileBinding where(Field<Boolean> condition) {
        return where(DSL.condition(condition));
    }

    /**
     * The plain-SQL overloads turn the raw text, with any binds or query parts, into a condition
     * before delegating.
     */
    @Override
    @PlainSQL
    public SQLProfileBinding where(SQL condition) {
        return where(DSL.condition(condition));
    }

    @Override
    @PlainSQL
    public SQLProfileBinding where(String condition) {
        return where(DSL.condition(condition));
    }

    @Override
    @PlainSQL
    public SQLProfileBinding where(String condition, Object... binds) {
        return where(DSL.condition(condition, binds));
    }

    @Override
    @PlainSQL
    public SQLProfileBinding where(String condition, QueryPart... parts) {
        return where(DSL.condition(condition, parts));
    }

    /**
     * Wraps the subquery in EXISTS; whereNotExists below uses NOT EXISTS, and both filter through
     * where(Condition).
     */
    @Override
    public SQLProfileBinding whereExists(Select<?> select) {
        return where(DSL.exists(select));
    }

    @Override
    public SQLProfileBinding whereNotExists(Select<?> select) {
        return where(DSL.notExists(select));
    }
}

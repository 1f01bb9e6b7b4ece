/*
 * Declares the unique keys and foreign keys of the schema as jOOQ constants, linking player,
 * profile and per-profile data tables into one ownership tree. A profile row references its
 * player, and most per-profile tables reference a profile through the single-column profile_uuid
 * unique key. Point-archetype rows hang under point-data rows, and spell-source rows hang under
 * spell rows. Every foreign key uses CASCADE for both delete and update, so removing a player row
 * removes its profiles and then all of their data. Parent rows must exist before child rows are
 * inserted.
 */
package io.lumine.mythicrpg.storage.sql.jooq;

import io.lumine.mythic.bukkit.utils.lib.jooq.ForeignKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.TableField;
import io.lumine.mythic.bukkit.utils.lib.jooq.UniqueKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.Internal;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.QOM;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLPlayer;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfile;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileArchetypeAssigned;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileArchetypeData;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileBinding;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfilePointArchetype;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfilePointData;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileSpell;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileSpellSource;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileTalent;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLPlayerRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileArchetypeAssignedRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileArchetypeDataRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileBindingRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfilePointArchetypeRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfilePointDataRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileSpellRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileSpellSourceRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileTalentRecord;

/**
 * A class modelling foreign key relationships and constraints of tables in
 * the default schema.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class Keys {

    // -------------------------------------------------------------------------
    // UNIQUE and PRIMARY KEY definitions
    // -------------------------------------------------------------------------

    public static final UniqueKey<SQLPlayerRecord> KEY_MYTHICRPG_PLAYER_PRIMARY = Internal.createUniqueKey(SQLPlayer.MYTHICRPG_PLAYER, DSL.name("KEY_mythicrpg_player_PRIMARY"), new TableField[] { SQLPlayer.MYTHICRPG_PLAYER.PLAYER_UUID }, true);
    // The profile primary key spans player_uuid, profile_uuid and slot, so on its own it would
    // allow the same profile_uuid under two players or slots.
    public static final UniqueKey<SQLProfileRecord> KEY_MYTHICRPG_PROFILE_PRIMARY = Internal.createUniqueKey(SQLProfile.MYTHICRPG_PROFILE, DSL.name("KEY_mythicrpg_profile_PRIMARY"), new TableField[] { SQLProfile.MYTHICRPG_PROFILE.PLAYER_UUID, SQLProfile.MYTHICRPG_PROFILE.PROFILE_UUID, SQLProfile.MYTHICRPG_PROFILE.SLOT }, true);
    // This separate unique key on profile_uuid alone closes that gap and gives child tables a
    // single-column target. Every profile foreign key below references this key rather than the
    // three-column primary key, so its fields must stay unique for those references to be valid.
    public static final UniqueKey<SQLProfileRecord> KEY_MYTHICRPG_PROFILE_PROFILE_UUID = Internal.createUniqueKey(SQLProfile.MYTHICRPG_PROFILE, DSL.name("KEY_mythicrpg_profile_profile_uuid"), new TableField[] { SQLProfile.MYTHICRPG_PROFILE.PROFILE_UUID }, true);
    // With archetype_group in the key, a profile holds at most one assigned row per group, so
    // assigning a second archetype in the same group must update or replace the existing row.
    public static final UniqueKey<SQLProfileArchetypeAssignedRecord> KEY_MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED_PRIMARY = Internal.createUniqueKey(SQLProfileArchetypeAssigned.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED, DSL.name("KEY_mythicrpg_profile_archetype_assigned_PRIMARY"), new TableField[] { SQLProfileArchetypeAssigned.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED.PROFILE_UUID, SQLProfileArchetypeAssigned.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED.ARCHETYPE_GROUP }, true);
    // The same archetype_id can appear several times for one profile if the source or sourcedata
    // differs. For example, (P, A, s1, d1) and (P, A, s2, d1) can coexist, but inserting (P, A,
    // s1, d1) twice violates the key.
    public static final UniqueKey<SQLProfileArchetypeDataRecord> KEY_MYTHICRPG_PROFILE_ARCHETYPE_DATA_PRIMARY = Internal.createUniqueKey(SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA, DSL.name("KEY_mythicrpg_profile_archetype_data_PRIMARY"), new TableField[] { SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA.PROFILE_UUID, SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA.ARCHETYPE_ID, SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA.SOURCE, SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA.SOURCEDATA }, true);
    // A profile may link many archetypes to one point type, but each (profile, point_type,
    // archetype) triple appears once.
    public static final UniqueKey<SQLProfilePointArchetypeRecord> KEY_MYTHICRPG_PROFILE_POINT_ARCHETYPE_PRIMARY = Internal.createUniqueKey(SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE, DSL.name("KEY_mythicrpg_profile_point_archetype_PRIMARY"), new TableField[] { SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE.PROFILE_UUID, SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE.POINT_TYPE, SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE.ARCHETYPE }, true);
    // Keyed by profile and point type, so each profile has one row per point type; this pair is
    // also the parent key for point-archetype rows.
    public static final UniqueKey<SQLProfilePointDataRecord> KEY_MYTHICRPG_PROFILE_POINT_DATA_PRIMARY = Internal.createUniqueKey(SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA, DSL.name("KEY_mythicrpg_profile_point_data_PRIMARY"), new TableField[] { SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA.PROFILE_UUID, SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA.POINT_TYPE }, true);
    // Each spell_id appears once per profile. The pair (profile_uuid, spell_id) is what
    // spell-source rows reference.
    public static final UniqueKey<SQLProfileSpellRecord> KEY_MYTHICRPG_PROFILE_SPELL_PRIMARY = Internal.createUniqueKey(SQLProfileSpell.MYTHICRPG_PROFILE_SPELL, DSL.name("KEY_mythicrpg_profile_spell_PRIMARY"), new TableField[] { SQLProfileSpell.MYTHICRPG_PROFILE_SPELL.PROFILE_UUID, SQLProfileSpell.MYTHICRPG_PROFILE_SPELL.SPELL_ID }, true);
    // One spell can record several sources, and each distinct (source_type, source_data) pair is
    // stored once for a given profile and spell.
    public static final UniqueKey<SQLProfileSpellSourceRecord> KEY_MYTHICRPG_PROFILE_SPELL_SOURCE_PRIMARY = Internal.createUniqueKey(SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE, DSL.name("KEY_mythicrpg_profile_spell_source_PRIMARY"), new TableField[] { SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE.PROFILE_UUID, SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE.SPELL_ID, SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE.SOURCE_TYPE, SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE.SOURCE_DATA }, true);
    // A talent is unique within its talent tree for a profile, so the same talent name may repeat
    // across different trees.
    public static final UniqueKey<SQLProfileTalentRecord> KEY_MYTHICRPG_PROFILE_TALENT_PRIMARY = Internal.createUniqueKey(SQLProfileTalent.MYTHICRPG_PROFILE_TALENT, DSL.name("KEY_mythicrpg_profile_talent_PRIMARY"), new TableField[] { SQLProfileTalent.MYTHICRPG_PROFILE_TALENT.PROFILE_UUID, SQLProfileTalent.MYTHICRPG_PROFILE_TALENT.TALENTTREE_ID, SQLProfileTalent.MYTHICRPG_PROFILE_TALENT.TALENT }, true);

    // -------------------------------------------------------------------------
    // FOREIGN KEY definitions
    // -------------------------------------------------------------------------

    public static final ForeignKey<SQLProfileRecord, SQLPlayerRecord> MYTHICRPG_PROFILE_IBFK_1 = Internal.createForeignKey(SQLProfile.MYTHICRPG_PROFILE, DSL.name("mythicrpg_profile_ibfk_1"), new TableField[] { SQLProfile.MYTHICRPG_PROFILE.PLAYER_UUID }, Keys.KEY_MYTHICRPG_PLAYER_PRIMARY, new TableField[] { SQLPlayer.MYTHICRPG_PLAYER.PLAYER_UUID }, true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.CASCADE);
    // Archetype assignments belong to a profile by profile_uuid. Deleting the profile deletes
    // them, and changing its profile_uuid rewrites them.
    public static final ForeignKey<SQLProfileArchetypeAssignedRecord, SQLProfileRecord> MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED_IBFK_1 = Internal.createForeignKey(SQLProfileArchetypeAssigned.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED, DSL.name("mythicrpg_profile_archetype_assigned_ibfk_1"), new TableField[] { SQLProfileArchetypeAssigned.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED.PROFILE_UUID }, Keys.KEY_MYTHICRPG_PROFILE_PROFILE_UUID, new TableField[] { SQLProfile.MYTHICRPG_PROFILE.PROFILE_UUID }, true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.CASCADE);
    // Archetype data rows follow their profile the same way, so they disappear with the profile
    // and are not orphaned.
    public static final ForeignKey<SQLProfileArchetypeDataRecord, SQLProfileRecord> MYTHICRPG_PROFILE_ARCHETYPE_DATA_IBFK_1 = Internal.createForeignKey(SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA, DSL.name("mythicrpg_profile_archetype_data_ibfk_1"), new TableField[] { SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA.PROFILE_UUID }, Keys.KEY_MYTHICRPG_PROFILE_PROFILE_UUID, new TableField[] { SQLProfile.MYTHICRPG_PROFILE.PROFILE_UUID }, true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.CASCADE);
    // Binding rows point at a profile through profile_uuid, the column indexed in Indexes, and are
    // removed or updated together with that profile.
    public static final ForeignKey<SQLProfileBindingRecord, SQLProfileRecord> MYTHICRPG_PROFILE_BINDING_IBFK_1 = Internal.createForeignKey(SQLProfileBinding.MYTHICRPG_PROFILE_BINDING, DSL.name("mythicrpg_profile_binding_ibfk_1"), new TableField[] { SQLProfileBinding.MYTHICRPG_PROFILE_BINDING.PROFILE_UUID }, Keys.KEY_MYTHICRPG_PROFILE_PROFILE_UUID, new TableField[] { SQLProfile.MYTHICRPG_PROFILE.PROFILE_UUID }, true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.CASCADE);
    // The reference here is a two-column key on point data, not on profile, which forms a two-step
    // chain. Deleting profile P removes point-data rows (P, type), and that delete cascades to the
    // point-archetype rows (P, type, any archetype). A point-archetype row can be inserted only
    // after its (profile_uuid, point_type) point-data row exists.
    public static final ForeignKey<SQLProfilePointArchetypeRecord, SQLProfilePointDataRecord> MYTHICRPG_PROFILE_POINT_ARCHETYPE_IBFK_1 = Internal.createForeignKey(SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE, DSL.name("mythicrpg_profile_point_archetype_ibfk_1"), new TableField[] { SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE.PROFILE_UUID, SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE.POINT_TYPE }, Keys.KEY_MYTHICRPG_PROFILE_POINT_DATA_PRIMARY, new TableField[] { SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA.PROFILE_UUID, SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA.POINT_TYPE }, true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.CASCADE);
    // Point data references profile directly, and this is the first link of the chain that ends at
    // point-archetype rows.
    public static final ForeignKey<SQLProfilePointDataRecord, SQLProfileRecord> MYTHICRPG_PROFILE_POINT_DATA_IBFK_1 = Internal.createForeignKey(SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA, DSL.name("mythicrpg_profile_point_data_ibfk_1"), new TableField[] { SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA.PROFILE_UUID }, Keys.KEY_MYTHICRPG_PROFILE_PROFILE_UUID, new TableField[] { SQLProfile.MYTHICRPG_PROFILE.PROFILE_UUID }, true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.CASCADE);
    // Spells hang off the profile, and a profile delete cascades through spells to their source
    // rows.
    public static final ForeignKey<SQLProfileSpellRecord, SQLProfileRecord> MYTHICRPG_PROFILE_SPELL_IBFK_1 = Internal.createForeignKey(SQLProfileSpell.MYTHICRPG_PROFILE_SPELL, DSL.name("mythicrpg_profile_spell_ibfk_1"), new TableField[] { SQLProfileSpell.MYTHICRPG_PROFILE_SPELL.PROFILE_UUID }, Keys.KEY_MYTHICRPG_PROFILE_PROFILE_UUID, new TableField[] { SQLProfile.MYTHICRPG_PROFILE.PROFILE_UUID }, true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.CASCADE);
    // Spell sources reference the (profile_uuid, spell_id) spell key, so a spell row must be
    // inserted before its sources. If a spell's spell_id changes, for example from 5 to 7 for
    // profile P, the cascade rewrites its source rows from (P, 5, …) to (P, 7, …).
    public static final ForeignKey<SQLProfileSpellSourceRecord, SQLProfileSpellRecord> MYTHICRPG_PROFILE_SPELL_SOURCE_IBFK_1 = Internal.createForeignKey(SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE, DSL.name("mythicrpg_profile_spell_source_ibfk_1"), new TableField[] { SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE.PROFILE_UUID, SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE.SPELL_ID }, Keys.KEY_MYTHICRPG_PROFILE_SPELL_PRIMARY, new TableField[] { SQLProfileSpell.MYTHICRPG_PROFILE_SPELL.PROFILE_UUID, SQLProfileSpell.MYTHICRPG_PROFILE_SPELL.SPELL_ID }, true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.CASCADE);
}

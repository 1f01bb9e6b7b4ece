/*
 * Declares two non-unique jOOQ indexes that queries and DDL can refer to: one on the player
 * table's active_profile column and one on the profile-binding table's profile_uuid column. Each
 * is a single-column index whose final false argument marks it as not unique, so duplicate values
 * are allowed.
 */
package io.lumine.mythicrpg.storage.sql.jooq;

import io.lumine.mythic.bukkit.utils.lib.jooq.Index;
import io.lumine.mythic.bukkit.utils.lib.jooq.OrderField;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.Internal;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLPlayer;
import io.lumine.mythicrpg.storage.sql.jooq.tables.SQLProfileBinding;

/**
 * A class modelling indexes of tables in the default schema.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class Indexes {

    // -------------------------------------------------------------------------
    // INDEX definitions
    // -------------------------------------------------------------------------

    public static final Index MYTHICRPG_PLAYER_ACTIVE_PROFILE = Internal.createIndex(DSL.name("active_profile"), SQLPlayer.MYTHICRPG_PLAYER, new OrderField[] { SQLPlayer.MYTHICRPG_PLAYER.ACTIVE_PROFILE }, false);
    // Several binding rows may share one profile_uuid, because the index is non-unique; it covers
    // the column the binding table uses to reference a profile.
    public static final Index MYTHICRPG_PROFILE_BINDING_PROFILE_UUID = Internal.createIndex(DSL.name("profile_uuid"), SQLProfileBinding.MYTHICRPG_PROFILE_BINDING, new OrderField[] { SQLProfileBinding.MYTHICRPG_PROFILE_BINDING.PROFILE_UUID }, false);
}

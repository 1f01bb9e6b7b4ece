package io.lumine.mythicrpg.storage.sql.jooq;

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

/**
 * All tables in the schema.
 */
public class Tables {

    /**
     * The table <code>mythicrpg_player</code>.
     */
    public static final SQLPlayer MYTHICRPG_PLAYER = SQLPlayer.MYTHICRPG_PLAYER;

    /**
     * The table <code>mythicrpg_profile</code>.
     */
    public static final SQLProfile MYTHICRPG_PROFILE = SQLProfile.MYTHICRPG_PROFILE;

    /**
     * The table <code>mythicrpg_profile_archetype_assigned</code>.
     */
    public static final SQLProfileArchetypeAssigned MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED = SQLProfileArchetypeAssigned.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED;

    /**
     * The table <code>mythicrpg_profile_archetype_data</code>.
     */
    public static final SQLProfileArchetypeData MYTHICRPG_PROFILE_ARCHETYPE_DATA = SQLProfileArchetypeData.MYTHICRPG_PROFILE_ARCHETYPE_DATA;

    /**
     * The table <code>mythicrpg_profile_binding</code>.
     */
    public static final SQLProfileBinding MYTHICRPG_PROFILE_BINDING = SQLProfileBinding.MYTHICRPG_PROFILE_BINDING;

    /**
     * The table <code>mythicrpg_profile_point_archetype</code>.
     */
    public static final SQLProfilePointArchetype MYTHICRPG_PROFILE_POINT_ARCHETYPE = SQLProfilePointArchetype.MYTHICRPG_PROFILE_POINT_ARCHETYPE;

    /**
     * The table <code>mythicrpg_profile_point_data</code>.
     */
    public static final SQLProfilePointData MYTHICRPG_PROFILE_POINT_DATA = SQLProfilePointData.MYTHICRPG_PROFILE_POINT_DATA;

    /**
     * The table <code>mythicrpg_profile_spell</code>.
     */
    public static final SQLProfileSpell MYTHICRPG_PROFILE_SPELL = SQLProfileSpell.MYTHICRPG_PROFILE_SPELL;

    /**
     * The table <code>mythicrpg_profile_spell_source</code>.
     */
    public static final SQLProfileSpellSource MYTHICRPG_PROFILE_SPELL_SOURCE = SQLProfileSpellSource.MYTHICRPG_PROFILE_SPELL_SOURCE;

    /**
     * The table <code>mythicrpg_profile_talent</code>.
     */
    public static final SQLProfileTalent MYTHICRPG_PROFILE_TALENT = SQLProfileTalent.MYTHICRPG_PROFILE_TALENT;
}

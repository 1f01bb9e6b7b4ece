package io.lumine.mythicrpg.social;

import io.lumine.mythic.api.skills.SkillTrigger;

/**
 * Skill triggers for party and friend events. Skills hook into them through
 * their {@code Trigger} declaration using the registered names below.
 */
public final class SocialSkillTriggers {

    // ---- Party triggers ----------------------------------------------------

    public static final SkillTrigger PARTY_CREATE = SkillTrigger.create("PARTYCREATE");

    public static final SkillTrigger PARTY_DISBAND = SkillTrigger.create("PARTYDISBAND");

    public static final SkillTrigger PARTY_JOIN = SkillTrigger.create("PARTYJOIN");

    public static final SkillTrigger PARTY_LEAVE = SkillTrigger.create("PARTYLEAVE");

    public static final SkillTrigger PARTY_MEMBER_JOIN = SkillTrigger.create("PARTYMEMBERJOIN");

    public static final SkillTrigger PARTY_MEMBER_LEAVE = SkillTrigger.create("PARTYMEMBERLEAVE");

    /** Fired on every other party member when a player dies, named by the {@code party-subject} var. */
    public static final SkillTrigger PARTY_MEMBER_DEATH = SkillTrigger.create("PARTYMEMBERDEATH");

    public static final SkillTrigger PARTY_LEADER_CHANGE = SkillTrigger.create("PARTYLEADERCHANGE");

    // ---- Friend triggers ---------------------------------------------------

    public static final SkillTrigger FRIEND_ADD = SkillTrigger.create("FRIENDADD");

    public static final SkillTrigger FRIEND_REMOVE = SkillTrigger.create("FRIENDREMOVE");

    /** Fired on each online friend when a player comes online, named by the {@code friend} var. */
    public static final SkillTrigger FRIEND_ONLINE = SkillTrigger.create("FRIENDONLINE");

    /** Fired on each online friend when a player goes offline, named by the {@code friend} var. */
    public static final SkillTrigger FRIEND_OFFLINE = SkillTrigger.create("FRIENDOFFLINE");

    /**
     * Only constants passed to register() below become usable triggers.
     */
    private SocialSkillTriggers() {
        // Utility class — no instances
    }

    /**
     * Registers every trigger with the Skill API.
     */
    public static void register() {
        // A new trigger needs a line here too. The string given to create is the name skill files
        // use, so renaming it breaks existing Trigger declarations.
        PARTY_CREATE.register();
        PARTY_DISBAND.register();
        PARTY_JOIN.register();
        PARTY_LEAVE.register();
        PARTY_MEMBER_JOIN.register();
        PARTY_MEMBER_LEAVE.register();
        PARTY_MEMBER_DEATH.register();
        PARTY_LEADER_CHANGE.register();
        FRIEND_ADD.register();
        FRIEND_REMOVE.register();
        FRIEND_ONLINE.register();
        FRIEND_OFFLINE.register();
    }
}

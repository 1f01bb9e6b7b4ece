/*
 * Defines five waystone skill triggers as shared constants and registers them all through one
 * static call.
 */
package io.lumine.mythicrpg.waypoints.triggers;

import io.lumine.mythic.api.skills.SkillTrigger;

public final class WaystoneSkillTriggers {

    /**
     * Each constant is built once, when the class loads, from a name and a second name that adds
     * the ON prefix.
     */
    public static final SkillTrigger DISCOVER = SkillTrigger.create("WAYSTONEDISCOVER", "ONWAYSTONEDISCOVER");
    public static final SkillTrigger TELEPORT = SkillTrigger.create("WAYSTONETELEPORT", "ONWAYSTONETELEPORT");
    public static final SkillTrigger INTERACT = SkillTrigger.create("WAYSTONEINTERACT", "ONWAYSTONEINTERACT");
    public static final SkillTrigger RESPAWN = SkillTrigger.create("WAYSTONERESPAWN", "ONWAYSTONERESPAWN");
    public static final SkillTrigger STATE_CHANGE = SkillTrigger.create("WAYSTONESTATECHANGE", "ONWAYSTONESTATECHANGE");

    /**
     * The constructor is private and empty, so the class cannot be instantiated.
     */
    private WaystoneSkillTriggers() {
    }

    /**
     * Calls register on each of the five constants, in declaration order.
     */
    public static void register() {
        DISCOVER.register();
        TELEPORT.register();
        INTERACT.register();
        RESPAWN.register();
        STATE_CHANGE.register();
    }
}

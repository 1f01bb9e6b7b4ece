// Stand-in for the skill engine's trigger list: built-in triggers plus those the plug-ins register, looked up
// by name or alias ("~onName" in a skill line).
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.skills.SkillTrigger;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SkillTriggers {
    private static final Map<String, SkillTrigger> BY_NAME = new ConcurrentHashMap<>();

    /**
     * Only these triggers are built in here, whereas the real engine defines more (such as
     * ~onExplode, ~onLoad and ~onEnterCombat). Here such names give DEFAULT unless a plug-in
     * registers them.
     */
    public static final SkillTrigger DEFAULT = SkillTrigger.create("DEFAULT").register();
    public static final SkillTrigger API = SkillTrigger.create("API").register();
    public static final SkillTrigger USE = SkillTrigger.create("USE").register();
    public static final SkillTrigger TIMER = SkillTrigger.create("TIMER").register();
    public static final SkillTrigger SIGNAL = SkillTrigger.create("SIGNAL").register();
    public static final SkillTrigger SPAWN = SkillTrigger.create("SPAWN").register();
    public static final SkillTrigger ATTACK = SkillTrigger.create("ATTACK", "DAMAGE").register();
    public static final SkillTrigger DAMAGED = SkillTrigger.create("DAMAGED", "HURT").register();
    public static final SkillTrigger DEATH = SkillTrigger.create("DEATH").register();
    public static final SkillTrigger KILL = SkillTrigger.create("KILL").register();
    public static final SkillTrigger KILLPLAYER = SkillTrigger.create("KILLPLAYER", "PLAYERKILL").register();
    public static final SkillTrigger INTERACT = SkillTrigger.create("INTERACT", "RIGHTCLICK").register();
    public static final SkillTrigger SHOOT = SkillTrigger.create("SHOOT", "BOWSHOOT").register();
    public static final SkillTrigger CROUCH = SkillTrigger.create("CROUCH", "SNEAK").register();
    public static final SkillTrigger UNCROUCH = SkillTrigger.create("UNCROUCH", "UNSNEAK").register();

    private SkillTriggers() {}

    public static void register(SkillTrigger trigger) {
        BY_NAME.put(trigger.getName().toUpperCase(Locale.ROOT), trigger);
        for (String a : trigger.getAliases()) BY_NAME.putIfAbsent(a.toUpperCase(Locale.ROOT), trigger);
    }

    /** The trigger named (any case, with or without "~on", ":argument" ignored), or DEFAULT. */
    public static SkillTrigger get(String name) {
        if (name == null) return DEFAULT;
        String n = name.trim();
        if (n.startsWith("~")) n = n.substring(1);
        if (n.regionMatches(true, 0, "on", 0, 2) && !BY_NAME.containsKey(n.toUpperCase(Locale.ROOT))) n = n.substring(2);
        int colon = n.indexOf(':');
        if (colon >= 0) n = n.substring(0, colon);
        return BY_NAME.getOrDefault(n.toUpperCase(Locale.ROOT), DEFAULT);
    }
}

// Stand-in for the skill engine's logger: messages with {0}, {1}... filled in (quotes around them stay text, '' is one quote), printed as one "[Mythic] ..." line;
// debug lines only when the engine's debug level (config "Configuration.General.DebugLevel") is above 0.
package io.lumine.mythic.core.logging;

import io.lumine.mythic.api.config.MythicLineConfig;

public final class MythicLogger {
    public static int debugLevel = 0;

    public enum DebugLevel { INFO, SKILL, SKILL_CHECK, MECHANIC, CONDITION, TARGETER, EVENT }

    private MythicLogger() {}

    public static String format(String msg, Object... args) {
        if (args == null || args.length == 0) return msg;
        for (int i = 0; i < args.length; i++) msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
        return msg.replace("''", "'");
    }

    public static void log(String msg, Object... args) { System.out.println("[Mythic] " + format(msg, args)); }
    public static void error(String msg, Object... args) { System.err.println("[Mythic] ERROR " + format(msg, args)); }

    public static void debug(DebugLevel level, String msg, Object... args) {
        if (debugLevel > 0) System.out.println("[Mythic] [" + level + "] " + format(msg, args));
    }

    public static void errorMechanicConfig(Object container, MythicLineConfig mlc, String msg) {
        System.err.println("[Mythic] ERROR in skill line '" + (mlc == null ? container : mlc.getLine()) + "': " + msg);
    }
}

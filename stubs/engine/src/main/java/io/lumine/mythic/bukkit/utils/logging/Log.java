// Stand-in for the utility library's log helper: writes to the calling plug-in's logger ({0} style parameters).
package io.lumine.mythic.bukkit.utils.logging;

import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
    private Log() {}

    private static Logger logger() {
        try { return LoaderUtils.getPlugin().getLogger(); } catch (RuntimeException e) { return Logger.getLogger("utils"); }
    }

    public static void info(String text, Object... params) { logger().log(Level.INFO, text, params); }
    public static void warn(String text, Object... params) { logger().log(Level.WARNING, text, params); }
    public static void error(String text, Object... params) { logger().log(Level.SEVERE, text, params); }
    public static void severe(String text, Object... params) { logger().log(Level.SEVERE, text, params); }
    public static void severe(String text, Throwable t) { logger().log(Level.SEVERE, text, t); }
}

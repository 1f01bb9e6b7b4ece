/*
 * Static logging helpers that write through the running plugin's logger, which LoaderUtils
 * returns. Color variants wrap the text in a ConsoleColor and then append WHITE, so later console
 * output is not tinted.
 */
package io.lumine.mythicrpg.logging;

import io.lumine.mythic.bukkit.utils.logging.ConsoleColor;
import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;

import java.util.logging.Level;

public final class Log {

    public static void info(String text) {
        LoaderUtils.getPlugin().getLogger().log(Level.INFO, text);
    }

    /**
     * When params are given, java.util.logging formats the message with MessageFormat, so {0}, {1}
     * in the text are replaced by the arguments.
     */
    public static void info(String text, Object ... param) {
        LoaderUtils.getPlugin().getLogger().log(Level.INFO, text, param);
    }

    public static void info(ConsoleColor color, String text) {
        // The color is joined to the text by string concatenation, and WHITE is always appended to
        // reset the console color.
        LoaderUtils.getPlugin().getLogger().log(Level.INFO, color + text + ConsoleColor.WHITE);
    }
    public static void info(ConsoleColor color, String text, Object ... param) {
        LoaderUtils.getPlugin().getLogger().log(Level.INFO, color + text + ConsoleColor.WHITE, param);
    }

    public static void warn(String text) {
        LoaderUtils.getPlugin().getLogger().log(Level.WARNING, ConsoleColor.YELLOW + text + ConsoleColor.WHITE);
    }

    public static void warn(String text, Object ... param) {
        LoaderUtils.getPlugin().getLogger().log(Level.WARNING, ConsoleColor.YELLOW + text + ConsoleColor.WHITE, param);
    }

    public static void severe(String text) {
        LoaderUtils.getPlugin().getLogger().log(Level.SEVERE, ConsoleColor.RED + text + ConsoleColor.WHITE);
    }

    /**
     * The message goes through the logger at SEVERE, while the stack trace is printed separately
     * to standard error by printStackTrace.
     */
    public static void severe(String text, Exception ex) {
        LoaderUtils.getPlugin().getLogger().log(Level.SEVERE, ConsoleColor.RED + text + ConsoleColor.WHITE);
        ex.printStackTrace();
    }

    /**
     * Writes through the logger's warning method at WARNING level, in red.
     */
    public static void error(String text) {
        LoaderUtils.getPlugin().getLogger().warning(ConsoleColor.RED + text + ConsoleColor.WHITE);
    }

    /**
     * Also logs at WARNING level, colored green.
     */
    public static void good(String text) {
        LoaderUtils.getPlugin().getLogger().warning(ConsoleColor.GREEN + text + ConsoleColor.WHITE);
    }

    /**
     * Throwing here also blocks creation through reflection, not just through ordinary calls.
     */
    private Log() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
}

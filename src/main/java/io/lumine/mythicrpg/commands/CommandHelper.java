/*
 * Formats chat output for the plugin's commands and strips option flags from their arguments.
 * Error and success texts are prefixed with a color tag and go through the skill engine's
 * Text.sendMessage, so their tags are parsed. Framed blocks send a header rule, then each line,
 * then a footer rule, in that fixed order. The flag parser walks the arguments once, sets silent
 * and force as it meets their spellings, and returns every other argument in its original order.
 */
package io.lumine.mythicrpg.commands;

import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;

/**
 * Message and flag helpers shared by the plugin's commands. Error and success texts may carry
 * MiniMessage tags; String lines handed to sendCommandMessage are already colorized by the caller
 * and are sent as they are.
 */
public final class CommandHelper {
    /**
     * Gold strikethrough spaces render as a horizontal rule, so the width of the rule is the
     * number of spaces.
     */
    private static final String HEADER = "<gold><strikethrough>                                                  </strikethrough>";
    /**
     * The footer is the same rule as the header, so one block is framed by two identical lines.
     */
    private static final String FOOTER = HEADER;

    private CommandHelper() {
    }

    public static void sendError(CommandSender sender, String message) {
        Text.sendMessage(sender, "<red>" + message);
    }

    public static void sendSuccess(CommandSender sender, String message) {
        Text.sendMessage(sender, "<green>" + message);
    }

    public static void sendCommandHeader(CommandSender sender) {
        Text.sendMessage(sender, HEADER);
    }

    public static void sendCommandFooter(CommandSender sender) {
        Text.sendMessage(sender, FOOTER);
    }

    /**
     * Sends the lines between a header and a footer.
     */
    public static void sendCommandMessage(CommandSender sender, String... lines) {
        sendCommandHeader(sender);
        for (String line : lines) {
            // Sent through the plain sender API, so MiniMessage tags in a line are not parsed; a
            // null entry becomes a blank line instead of failing.
            sender.sendMessage(line == null ? "" : line);
        }
        sendCommandFooter(sender);
    }

    /**
     * Sends the components between a header and a footer, each turned back into MiniMessage text.
     */
    public static void sendCommandMessage(CommandSender sender, Component... lines) {
        sendCommandHeader(sender);
        for (Component line : lines) {
            // Each component is serialized to MiniMessage text and parsed again by
            // Text.sendMessage; a null entry gives an empty message.
            Text.sendMessage(sender, line == null ? "" : MiniMessage.miniMessage().serialize(line));
        }
        sendCommandFooter(sender);
    }

    /**
     * Removes every "-s" argument (any case), reporting whether one was given.
     */
    public static ParsedArgs parseOptionalSilentFlag(String[] args) {
        // Force spellings are not recognised here, so "-f", "-sf" and "-fs" stay among the
        // returned arguments.
        ParsedFlags flags = parse(args, false);
        return new ParsedArgs(flags.args(), flags.silent());
    }

    /**
     * Removes every "-s", "-f", "-sf" and "-fs" argument (any case), reporting which were given.
     */
    public static ParsedFlags parseOptionalSilentAndForceFlags(String[] args) {
        return parse(args, true);
    }

    private static ParsedFlags parse(String[] args, boolean allowForce) {
        List<String> rest = new ArrayList<>();
        boolean silent = false;
        boolean force = false;
        if (args != null) {
            for (String arg : args) {
                // A null argument is compared as "", so it never matches a flag; the original null
                // is what ends up in the remaining arguments.
                String flag = arg == null ? "" : arg.toLowerCase(Locale.ROOT);
                if (flag.equals("-s")) {
                    silent = true;
                } else if (allowForce && flag.equals("-f")) {
                    force = true;
                } else if (allowForce && (flag.equals("-sf") || flag.equals("-fs"))) {
                    silent = true;
                    force = true;
                } else {
                    // Example: ["Knight", "-S", "-fs"] with force allowed gives args ["Knight"],
                    // silent true, force true.
                    rest.add(arg);
                }
            }
        }
        // Null input gives an empty array with both flags false.
        return new ParsedFlags(rest.toArray(String[]::new), silent, force);
    }

    public record ParsedArgs(String[] args, boolean silent) {
    }

    public record ParsedFlags(String[] args, boolean silent, boolean force) {
    }
}

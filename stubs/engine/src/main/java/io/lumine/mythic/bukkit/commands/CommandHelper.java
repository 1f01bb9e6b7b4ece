// Stand-in for the skill engine's command output helper: MiniMessage (or legacy '§') text sent to a sender,
// and the "-s" (silent) / "-f" (force) flags of admin commands.
package io.lumine.mythic.bukkit.commands;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;
import java.util.ArrayList;
import java.util.List;

public final class CommandHelper {
    private CommandHelper() {}

    public record ParsedArgs(String[] args, boolean silent) {}
    public record ParsedFlags(String[] args, boolean silent, boolean force) {}

    private static String legacy(String text) {
        // Mixed text (MiniMessage tags around '§' codes, e.g. a coloured spell name in a message) renders both.
        return text == null ? "" : io.lumine.mythic.bukkit.utils.text.Text.colorizeLegacy(text);
    }

    public static void send(CommandSender sender, String message) { sender.sendMessage(legacy(message)); }
    public static void sendError(CommandSender sender, String message) { send(sender, "<red>" + message); }
    public static void sendSuccess(CommandSender sender, String message) { send(sender, "<green>" + message); }
    public static void sendCommandMessage(CommandSender sender, String message) { send(sender, "<gray>" + message); }
    public static void sendEditorMessage(CommandSender sender, String... lines) { for (String l : lines) send(sender, "<gold>[Editor] <yellow>" + l); }
    public static void sendCommandHeader(CommandSender sender) { send(sender, "<gold><st>                                        </st>"); }
    public static void sendCommandFooter(CommandSender sender) { sendCommandHeader(sender); }

    public static ParsedArgs parseOptionalSilentFlag(String[] args) {
        ParsedFlags f = parseOptionalSilentAndForceFlags(args, false);
        return new ParsedArgs(f.args(), f.silent());
    }

    public static ParsedFlags parseOptionalSilentAndForceFlags(String[] args) { return parseOptionalSilentAndForceFlags(args, true); }

    private static ParsedFlags parseOptionalSilentAndForceFlags(String[] args, boolean withForce) {
        List<String> rest = new ArrayList<>();
        boolean silent = false, force = false;
        for (String a : args) {
            if (a.equalsIgnoreCase("-s") || a.equalsIgnoreCase("-silent")) silent = true;
            else if (withForce && (a.equalsIgnoreCase("-f") || a.equalsIgnoreCase("-force"))) force = true;
            else rest.add(a);
        }
        return new ParsedFlags(rest.toArray(new String[0]), silent, force);
    }
}

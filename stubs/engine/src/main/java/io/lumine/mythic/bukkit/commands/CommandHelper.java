// Stand-in for the skill engine's command output helper: MiniMessage (or legacy '§') text sent to a sender.
package io.lumine.mythic.bukkit.commands;

import org.bukkit.command.CommandSender;

public final class CommandHelper {
    private CommandHelper() {}

    private static String legacy(String text) {
        // Mixed text (MiniMessage tags around '§' codes, e.g. a coloured spell name in a message) renders both.
        return text == null ? "" : io.lumine.mythic.bukkit.utils.text.Text.colorizeLegacy(text);
    }

    public static void send(CommandSender sender, String message) { sender.sendMessage(legacy(message)); }
    public static void sendError(CommandSender sender, String message) { send(sender, "<red>" + message); }
    public static void sendSuccess(CommandSender sender, String message) { send(sender, "<green>" + message); }
    public static void sendEditorMessage(CommandSender sender, String... lines) { for (String l : lines) send(sender, "<gold>[Editor] <yellow>" + l); }
}

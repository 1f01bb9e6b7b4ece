// Stand-in for the utility library's text helper: "&" colour codes and MiniMessage tags turned into Adventure
// components or legacy "§" text, and sending such text to players.
package io.lumine.mythic.bukkit.utils.text;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Text {
    private static final Pattern AMP = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");
    private static final Map<Character, String> TAGS = Map.ofEntries(
            Map.entry('0', "black"), Map.entry('1', "dark_blue"), Map.entry('2', "dark_green"), Map.entry('3', "dark_aqua"),
            Map.entry('4', "dark_red"), Map.entry('5', "dark_purple"), Map.entry('6', "gold"), Map.entry('7', "gray"),
            Map.entry('8', "dark_gray"), Map.entry('9', "blue"), Map.entry('a', "green"), Map.entry('b', "aqua"),
            Map.entry('c', "red"), Map.entry('d', "light_purple"), Map.entry('e', "yellow"), Map.entry('f', "white"),
            Map.entry('k', "obfuscated"), Map.entry('l', "bold"), Map.entry('m', "strikethrough"), Map.entry('n', "underlined"),
            Map.entry('o', "italic"), Map.entry('r', "reset"));

    private Text() {}

    /** "&" colour codes to legacy "§" codes. */
    public static String colorize(String s) {
        if (s == null) return null;
        return AMP.matcher(s).replaceAll(m -> "§" + m.group(1).toLowerCase());
    }

    /** MiniMessage (and "&" codes) to a component. */
    public static Component parse(String s) {
        if (s == null || s.isEmpty()) return Component.empty();
        Matcher m = AMP.matcher(s);
        String mm = m.replaceAll(r -> "<" + TAGS.get(Character.toLowerCase(r.group(1).charAt(0))) + ">");
        return MiniMessage.miniMessage().deserialize(mm);
    }

    /** MiniMessage (and "&" codes) to legacy "§" text. */
    public static String colorizeLegacy(String s) {
        if (s == null) return null;
        return LegacyComponentSerializer.legacySection().serialize(parse(s));
    }

    public static void sendMessage(CommandSender sender, String message) {
        if (sender instanceof Player p) p.sendMessage(parse(message));
        else sender.sendMessage(colorizeLegacy(message));
    }

    public static void sendActionBar(Player player, String message) { player.sendActionBar(parse(message)); }
}

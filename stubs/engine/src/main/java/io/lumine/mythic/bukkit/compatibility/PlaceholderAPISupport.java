// Stand-in for the skill engine's placeholder bridge: registers a plug-in's @MythicPAPIPlaceholder classes under
// "<plug-in name, lower case>_<placeholder>" and resolves "%prefix_name_arg1_arg2%" in text for a player.
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderAPISupport {
    private static final Pattern TOKEN = Pattern.compile("%([^%\\s]+)%");
    private final Map<String, PAPIPlaceholder<?>> placeholders = new ConcurrentHashMap<>();

    public void registerPlaceholders(Plugin plugin, String pkg) {
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + "_";
        for (Class<?> c : AnnotationUtil.getAnnotatedClasses(plugin, pkg, MythicPAPIPlaceholder.class)) {
            try {
                PAPIPlaceholder<?> p = (PAPIPlaceholder<?>) Arrays.stream(c.getConstructors())
                    .filter(k -> k.getParameterCount() == 1 && k.getParameterTypes()[0].isInstance(plugin)).findFirst()
                    .orElseThrow(() -> new NoSuchMethodException(c.getName() + "(plugin)")).newInstance(plugin);
                for (String name : c.getAnnotation(MythicPAPIPlaceholder.class).placeholder()) placeholders.put(prefix + name.toLowerCase(Locale.ROOT), p);
            } catch (ReflectiveOperationException | ClassCastException ex) {
                MythicLogger.error("Could not register placeholder {0}: {1}", c.getName(), String.valueOf(ex));
            }
        }
        MythicLogger.log("Registered {0} placeholders for {1}", placeholders.size(), plugin.getName());
    }

    /** The value of one identifier ("prefix_name_args"), or null when no placeholder matches. */
    public String request(OfflinePlayer player, String identifier) {
        String id = identifier.toLowerCase(Locale.ROOT);
        String best = null;
        for (String key : placeholders.keySet())
            if ((id.equals(key) || id.startsWith(key + "_")) && (best == null || key.length() > best.length())) best = key;
        if (best == null) return null;
        String rest = identifier.length() > best.length() ? identifier.substring(best.length() + 1) : "";
        return placeholders.get(best).onPlaceholderRequest(player, rest.isEmpty() ? new String[0] : rest.split("_"));
    }

    /** The text with every known %...% placeholder replaced. */
    public String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) return null;
        Matcher m = TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String v = request(player, m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(v == null ? m.group() : v));
        }
        m.appendTail(out);
        return out.toString();
    }
}

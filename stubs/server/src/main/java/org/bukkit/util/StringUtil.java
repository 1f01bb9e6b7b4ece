// Stand-in for the game server's tab-completion string helper.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {}
    /**
     * A null argument gives NullPointerException here, where Bukkit checks and throws
     * IllegalArgumentException.
     */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String s : originals) if (startsWithIgnoreCase(s, token)) collection.add(s);
        return collection;
    }
    public static boolean startsWithIgnoreCase(String s, String prefix) { return s.length() >= prefix.length() && s.regionMatches(true, 0, prefix, 0, prefix.length()); }
}

// Stand-in for the utility library's collection helpers (tab-completion matching).
package io.lumine.mythic.bukkit.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class CollectionUtils {
    private CollectionUtils() {}

    /** Options starting with the typed text (ignoring case). */
    public static List<String> filterMatches(String typed, Collection<String> options) { return filterMatches(typed, options, Integer.MAX_VALUE); }

    /** Options starting with the typed text, then - once at least minContains characters are typed - those containing it. */
    public static List<String> filterMatches(String typed, Collection<String> options, int minContains) {
        String t = typed == null ? "" : typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String o : options) if (o != null && o.toLowerCase(Locale.ROOT).startsWith(t)) out.add(o);
        if (t.length() >= minContains)
            for (String o : options) if (o != null && !out.contains(o) && o.toLowerCase(Locale.ROOT).contains(t)) out.add(o);
        return out;
    }
}

// Stand-in for the skill engine's skill-line parser: the first token "name:argument{k=v;k2=v2}" of a line;
// values may be quoted and may hold nested braces/brackets.
package io.lumine.mythic.core.config;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.*;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import java.util.*;

public class MythicLineConfigImpl implements MythicLineConfig {
    private final String line;
    private final String key;
    private final String argument;
    private final Map<String, String> options = new LinkedHashMap<>();

    public MythicLineConfigImpl(String line) {
        this.line = line == null ? "" : line.trim();
        String first = firstToken(this.line);
        int brace = first.indexOf('{');
        String head = brace < 0 ? first : first.substring(0, brace);
        int colon = head.indexOf(':');
        this.key = (colon < 0 ? head : head.substring(0, colon)).trim();
        this.argument = colon < 0 ? null : head.substring(colon + 1).trim();
        if (brace >= 0) {
            int end = first.lastIndexOf('}');
            parseOptions(first.substring(brace + 1, end > brace ? end : first.length()));
        }
    }

    /** The first space-separated token, keeping spaces inside braces, brackets and quotes. */
    public static String firstToken(String line) {
        int depth = 0; boolean quote = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quote = !quote;
            else if (!quote && (c == '{' || c == '[')) depth++;
            else if (!quote && (c == '}' || c == ']')) depth--;
            else if (c == ' ' && depth <= 0 && !quote) return line.substring(0, i);
        }
        return line;
    }

    /** Splits the line into top-level tokens (spaces inside braces, brackets and quotes kept). */
    public static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        String rest = line.trim();
        while (!rest.isEmpty()) {
            String t = firstToken(rest);
            out.add(t);
            rest = rest.substring(t.length()).trim();
        }
        return out;
    }

    private void parseOptions(String body) {
        int depth = 0, angle = 0, start = 0; boolean quote = false;
        for (int i = 0; i <= body.length(); i++) {
            char c = i < body.length() ? body.charAt(i) : ';';
            if (c == '"' ) quote = !quote;
            else if (!quote && (c == '{' || c == '[')) depth++;
            else if (!quote && (c == '}' || c == ']')) depth--;
            // '<' opens a placeholder only before a letter, so "a=<1" and "a=<=2" stay comparisons
            else if (!quote && c == '<' && i + 1 < body.length() && Character.isLetter(body.charAt(i + 1))) angle++;
            else if (!quote && c == '>' && angle > 0) angle--;
            else if (c == ';' && depth <= 0 && angle <= 0 && !quote) {
                String pair = body.substring(start, Math.min(i, body.length()));
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String v = pair.substring(eq + 1).trim();
                    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                    options.put(pair.substring(0, eq).trim().toLowerCase(Locale.ROOT), v);
                }
                start = i + 1;
            }
        }
    }

    /** Writes a line back in its one-line form: trims it and drops spaces around '=' and ';' in its first brace block. */
    public static String unparseBlock(String line) {
        if (line == null) return null;
        String s = line.trim();
        int open = s.indexOf('{');
        if (open < 0) return s;
        int depth = 0, close = -1;
        for (int i = open; i < s.length() && close < 0; i++) {
            if (s.charAt(i) == '{') depth++; else if (s.charAt(i) == '}' && --depth == 0) close = i;
        }
        if (close < 0) return s;
        String block = s.substring(open, close + 1).replaceAll("\\s*([=;])\\s*", "$1").replaceAll("\\{\\s+", "{").replaceAll("\\s+}", "}");
        return s.substring(0, open).trim() + block + s.substring(close + 1);
    }

    private String raw(String... keys) {
        for (String k : keys) { String v = options.get(k.toLowerCase(Locale.ROOT)); if (v != null) return v; }
        return null;
    }

    @Override public String getLine() { return line; }
    @Override public String getKey() { return key; }
    @Override public String getArgument() { return argument; }

    @Override public String getString(String key, String def) { String v = raw(key); return v == null ? def : v; }
    @Override public String getString(String[] keys, String def, String... args) { String v = raw(keys); return v == null ? def : v; }
    @Override public boolean getBoolean(String key, boolean def) { return getBoolean(new String[]{key}, def); }
    @Override public boolean getBoolean(String[] keys, boolean def) { String v = raw(keys); return v == null ? def : Boolean.parseBoolean(v.trim()); }

    @Override public PlaceholderString getPlaceholderString(String[] keys, String def, String... args) { String v = getString(keys, def); return v == null ? null : PlaceholderString.of(v); }
    @Override public PlaceholderDouble getPlaceholderDouble(String[] keys, double def) { return PlaceholderDouble.of(getString(keys, String.valueOf(def))); }
    @Override public PlaceholderInt getPlaceholderInteger(String[] keys, int def) { return PlaceholderInt.of(getString(keys, String.valueOf(def))); }
    @Override public PlaceholderInt getPlaceholderInteger(String[] keys, String def, String... args) { return PlaceholderInt.of(getString(keys, def)); }
    @Override public PlaceholderFloat getPlaceholderFloat(String[] keys, float def) { return PlaceholderFloat.of(getString(keys, String.valueOf(def))); }
    @Override public PlaceholderDuration getPlaceholderDuration(String[] keys, DurationUnit unit, String def) { return PlaceholderDuration.of(getString(keys, def), unit); }

    @Override public String toString() { return line; }
}

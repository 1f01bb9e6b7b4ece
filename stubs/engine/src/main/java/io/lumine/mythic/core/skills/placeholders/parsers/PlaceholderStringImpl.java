// Stand-in for the skill engine's placeholder text: split once into literal text and "<...>" tokens; each
// token is resolved through the placeholder manager per get (unknown tokens, e.g. MiniMessage tags, stay as they are);
// "%...%" bridge placeholders are then resolved for the caster when it is a player.
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import java.util.ArrayList;
import java.util.List;

public class PlaceholderStringImpl implements PlaceholderString {
    private final String raw;
    private final List<String> literals = new ArrayList<>();   // literals.get(i) precedes tokens.get(i)
    private final List<String> tokens = new ArrayList<>();

    public PlaceholderStringImpl(String raw) {
        this.raw = raw;
        if (raw == null) return;
        StringBuilder lit = new StringBuilder();
        int i = 0;
        while (i < raw.length()) {
            char c = raw.charAt(i);
            int end = c == '<' ? matching(raw, i) : -1;
            if (end < 0) { lit.append(c); i++; continue; }
            literals.add(lit.toString()); lit.setLength(0);
            tokens.add(raw.substring(i + 1, end));
            i = end + 1;
        }
        literals.add(lit.toString());
    }

    private static int matching(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') depth++;
            else if (c == '>' && --depth == 0) return i;
        }
        return -1;
    }

    @Override public String get(PlaceholderContext context) {
        if (raw == null) return null;
        if (tokens.isEmpty()) return bridge(raw, context);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            out.append(literals.get(i));
            String token = tokens.get(i);
            if (token.indexOf('<') >= 0) token = new PlaceholderStringImpl(token).get(context);
            String value = MythicBukkit.inst() == null ? null : MythicBukkit.inst().getPlaceholderManager().resolve(token, context);
            out.append(value == null ? "<" + token + ">" : value);
        }
        out.append(literals.get(tokens.size()));
        return bridge(out.toString(), context);
    }

    private static String bridge(String text, PlaceholderContext context) {
        if (text.indexOf('%') < 0 || context == null || context.meta() == null || context.meta().getCaster() == null) return text;
        var caster = context.meta().getCaster().getEntity();
        if (caster == null || !caster.isPlayer() || MythicBukkit.inst() == null) return text;
        return MythicBukkit.inst().getCompatibility().getPlaceholderAPI().map(p -> p.setPlaceholders(caster.asPlayer().getPlayer(), text)).orElse(text);
    }

    @Override public boolean isStatic() { return (raw == null || raw.indexOf('%') < 0) && tokens.stream().noneMatch(t -> t.indexOf('.') >= 0 || t.indexOf('<') >= 0); }
    @Override public String serialize() { return raw; }
    @Override public String toString() { return raw; }
}

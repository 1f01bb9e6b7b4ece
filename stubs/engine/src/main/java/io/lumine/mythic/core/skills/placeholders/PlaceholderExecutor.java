// Stand-in for the skill engine's placeholder manager: placeholders registered by dotted pattern ('*' = one
// argument part; entity-scoped ones get "caster."/"target."/"trigger." in front), a token is matched to the
// longest pattern, built once into an instance and resolved per call.
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder.GenericPlaceholderArguments;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder.EntityScopedPlaceholderArguments;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import java.lang.reflect.Constructor;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PlaceholderExecutor {
    /** Builds the resolver of one token from its scope and arguments. */
    public interface Factory { Function<PlaceholderContext, String> create(String scope, MythicLineConfig config, PlaceholderString def, List<String> wildcard, List<String> extra); }

    private record Entry(String[] pattern, String scope, Factory factory) {}

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final Map<String, Optional<Function<PlaceholderContext, String>>> cache = new ConcurrentHashMap<>();

    public PlaceholderExecutor() {
        for (String scope : List.of("caster", "target", "trigger")) {
            EntityScopedPlaceholder.EntityGetter get = EntityScopedPlaceholder.scopeGetter(scope);
            register(scope + ".name", scope, (s, c, d, w, e) -> ctx -> { AbstractEntity en = get.get(ctx); return en == null ? null : en.getName(); });
            register(scope + ".uuid", scope, (s, c, d, w, e) -> ctx -> { AbstractEntity en = get.get(ctx); return en == null ? null : en.getUniqueId().toString(); });
            register(scope + ".var.*", scope, (s, c, d, w, e) -> ctx -> variable(ctx, get.get(ctx), w.get(0), d));
        }
        register("skill.var.*", null, (s, c, d, w, e) -> ctx -> variable(ctx, null, w.get(0), d));
    }

    private static String variable(PlaceholderContext ctx, AbstractEntity entity, String name, PlaceholderString def) {
        Variable v = ctx.meta() == null ? null : ctx.meta().getVariables().get(name);
        if (v == null && entity != null && entity.isPlayer()) v = PlayerData.of(entity.asPlayer()).getVariables().get(name);
        return v != null ? v.toString() : def == null ? "" : def.get(ctx);
    }

    /** Registers (or replaces) the placeholder of a dotted pattern. */
    public void register(String pattern, String scope, Factory factory) {
        entries.put(pattern.toLowerCase(Locale.ROOT), new Entry(pattern.toLowerCase(Locale.ROOT).split("\\."), scope, factory));
        cache.clear();
    }

    /** Registers an annotated placeholder class under its name and aliases. */
    public void register(Class<?> clazz, MythicPlaceholder annotation) {
        boolean scoped = EntityScopedPlaceholder.class.isAssignableFrom(clazz);
        Constructor<?> ctor = Arrays.stream(clazz.getConstructors()).filter(c -> c.getParameterCount() == 1).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No one-argument constructor on " + clazz));
        int used = annotation.usedPlaceholderArguments();
        Factory factory = (scope, config, def, wildcard, extra) -> {
            try {
                Object args = scoped ? new EntityScopedPlaceholderArguments(scope, config, def, wildcard, extra, used)
                                     : new GenericPlaceholderArguments(config, def, wildcard, extra, used);
                GenericPlaceholder<?> p = (GenericPlaceholder<?>) ctor.newInstance(args);
                return p::apply;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex.getCause() != null ? ex.getCause() : ex);
            }
        };
        List<String> names = new ArrayList<>(List.of(annotation.placeholder()));
        names.addAll(List.of(annotation.aliases()));
        for (String name : names) {
            if (scoped) for (String scope : List.of("caster", "target", "trigger")) register(scope + "." + name, scope, factory);
            else register(name, null, factory);
        }
    }

    /** The text for a token (the inside of "<...>"), or null when no placeholder matches it. */
    public String resolve(String token, PlaceholderContext context) {
        Optional<Function<PlaceholderContext, String>> r = cache.computeIfAbsent(token, this::build);
        if (r.isEmpty()) return null;
        try {
            return r.get().apply(context == null ? PlaceholderContext.of() : context);
        } catch (RuntimeException ex) {
            MythicLogger.error("Placeholder <{0}> failed: {1}", token, String.valueOf(ex));
            return null;
        }
    }

    private Optional<Function<PlaceholderContext, String>> build(String token) {
        String path = token, def = null, block = null;
        int depth = 0;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c == '{') { if (depth++ == 0 && block == null) { int end = close(token, i); if (end < 0) return Optional.empty(); block = token.substring(i, end + 1); } }
            else if (c == '}') depth--;
            else if (c == '|' && depth == 0) { def = token.substring(i + 1); path = token.substring(0, i); break; }
        }
        if (block != null) path = path.replace(block, "");
        if (path.isEmpty() || path.contains(" ")) return Optional.empty();
        String[] parts = path.split("\\.");
        Entry best = null;
        for (Entry e : entries.values()) {
            if (e.pattern.length > parts.length) continue;
            boolean ok = true;
            for (int i = 0; i < e.pattern.length && ok; i++) ok = e.pattern[i].equals("*") || e.pattern[i].equalsIgnoreCase(parts[i]);
            if (ok && (best == null || e.pattern.length > best.pattern.length
                || e.pattern.length == best.pattern.length && wild(e) < wild(best))) best = e;
        }
        if (best == null) return Optional.empty();
        List<String> wildcard = new ArrayList<>(), extra = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            if (i >= best.pattern.length) extra.add(parts[i]);
            else if (best.pattern[i].equals("*")) wildcard.add(parts[i]);
        }
        MythicLineConfig config = block == null ? null : new MythicLineConfigImpl("placeholder" + block);
        try {
            return Optional.of(best.factory.create(best.scope, config, def == null ? null : PlaceholderString.of(def), wildcard, extra));
        } catch (RuntimeException ex) {
            MythicLogger.error("Could not build placeholder <{0}>: {1}", token, String.valueOf(ex));
            return Optional.empty();
        }
    }

    private static int wild(Entry e) { int n = 0; for (String p : e.pattern) if (p.equals("*")) n++; return n; }

    private static int close(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            if (s.charAt(i) == '{') depth++;
            else if (s.charAt(i) == '}' && --depth == 0) return i;
        }
        return -1;
    }
}

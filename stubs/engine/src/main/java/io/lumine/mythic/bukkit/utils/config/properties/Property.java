// Stand-in for the utility library's config property: a typed value read from a YAML file by scope and node, with a default.
package io.lumine.mythic.bukkit.utils.config.properties;

import io.lumine.mythic.bukkit.utils.config.properties.types.*;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Sound;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Property<T> {
    protected final PropertyScope scope;
    protected final String key;
    protected final T def;

    protected Property(PropertyScope scope, String key, T def) {
        this.scope = scope; this.key = key == null ? "" : key; this.def = def;
    }

    public PropertyScope getScope() { return scope; }
    public String getKey() { return key; }
    public T getDefault() { return def; }

    /** Reads the key at the root of the scope's file. */
    public T get() { return read(scopeFile(), key); }
    /** Reads holder-node + "." + key from the scope's file. */
    public T get(PropertyHolder holder) { return read(scopeFile(), join(holder.getPropertyNode(), key)); }
    /** Reads the key at the root of the given file. */
    public T fget(File file) { return read(file, key); }
    /** Reads holder-node + "." + key from the given file. */
    public T fget(File file, PropertyHolder holder) { return read(file, join(holder.getPropertyNode(), key)); }
    /** Reads node + "." + key from the given file. */
    public T fget(File file, String node) { return read(file, join(node, key)); }

    protected File scopeFile() { return scope == null ? null : scope.getFile(); }

    /** The value at path, or the default when the file or path is missing or the value does not convert. */
    protected T read(File file, String path) {
        Object raw = raw(file, path);
        if (raw == null) return def;
        try {
            T value = parse(raw);
            return value == null ? def : value;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Converts the raw YAML value (a scalar, a List or a Map; never null) to this property's type. */
    protected abstract T parse(Object raw);

    // ---- shared YAML reading (cached per file, re-read when the file changes) ----

    private record Loaded(long modified, long length, Map<?, ?> root) {}
    private static final Map<File, Loaded> CACHE = new ConcurrentHashMap<>();

    public static String join(String node, String key) {
        if (node == null || node.isEmpty()) return key == null ? "" : key;
        if (key == null || key.isEmpty()) return node;
        return node + "." + key;
    }

    /** The whole file as nested maps (empty map when missing or unreadable). */
    public static Map<?, ?> root(File file) {
        if (file == null || !file.isFile()) return Map.of();
        File f = file.getAbsoluteFile();
        Loaded l = CACHE.get(f);
        if (l == null || l.modified != f.lastModified() || l.length != f.length()) {
            Map<?, ?> root = Map.of();
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                Object o = new Yaml().load(r);
                if (o instanceof Map<?, ?> m) root = m;
            } catch (Exception e) {
                System.err.println("[utils] Could not read " + f + ": " + e.getMessage());
            }
            l = new Loaded(f.lastModified(), f.length(), root);
            CACHE.put(f, l);
        }
        return l.root;
    }

    /** The raw value at a dotted path: a Map for a section, a List, a scalar, or null. Empty path = whole file. */
    public static Object raw(File file, String path) {
        Object cur = root(file);
        if (file == null || !file.isFile()) return null;
        if (path == null || path.isEmpty()) return cur;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof Map<?, ?> m)) return null;
            Object next = null;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (part.equals(String.valueOf(e.getKey()))) { next = e.getValue(); break; }
            }
            cur = next;
        }
        return cur;
    }

    // ---- factories ----

    public static BooleanProp Boolean(PropertyScope scope, String key, boolean def) { return new BooleanProp(scope, key, def); }
    public static IntProp Int(PropertyScope scope, String key, int def) { return new IntProp(scope, key, def); }
    public static DoubleProp Double(PropertyScope scope, String key, double def) { return new DoubleProp(scope, key, def); }
    public static StringProp String(PropertyScope scope, String key) { return new StringProp(scope, key); }
    public static StringProp String(PropertyScope scope, String key, String def) { return new StringProp(scope, key, def); }
    public static <E extends Enum<E>> EnumProp<E> Enum(PropertyScope scope, Class<E> type, String key) { return new EnumProp<>(scope, type, key); }
    public static <E extends Enum<E>> EnumProp<E> Enum(PropertyScope scope, Class<E> type, String key, E def) { return new EnumProp<>(scope, type, key, def); }
    public static LangProp Lang(PropertyScope scope, String key) { return new LangProp(scope, key); }
    public static LangProp Lang(PropertyScope scope, String key, String def) { return new LangProp(scope, key, def); }
    public static NodeListProp NodeList(PropertyScope scope, String key) { return new NodeListProp(scope, key); }
    public static StringListProp StringList(PropertyScope scope, String key) { return new StringListProp(scope, key); }
    public static StringListProp StringList(PropertyScope scope, String key, List<String> def) { return new StringListProp(scope, key, def); }
    public static Int2IntMapProp Int2IntMap(PropertyScope scope, String key) { return new Int2IntMapProp(scope, key); }
    public static MapListProp MapList(PropertyScope scope, String key) { return new MapListProp(scope, key); }
    public static SoundProp Sound(PropertyScope scope, String key, Sound def) { return new SoundProp(scope, key, def); }
    public static SqlCredentialsProp SqlCredentials(PropertyScope scope, String key) { return new SqlCredentialsProp(scope, key); }
    public static MenuProp Menu(LuminePlugin plugin, String file, String node) { return new MenuProp(plugin, file, node); }
}

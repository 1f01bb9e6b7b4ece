// Stand-in for the skill engine's YAML config: a tree of maps read with SnakeYAML, viewed at a path prefix.
package io.lumine.mythic.core.config;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.*;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.logging.MythicLogger;
import org.yaml.snakeyaml.Yaml;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class MythicConfigImpl implements MythicConfig {
    private final File file;
    private final Map<String, Object> root;
    private final String prefix;

    public MythicConfigImpl(File file) { this(file, load(file), ""); }

    protected MythicConfigImpl(File file, Map<String, Object> root, String prefix) {
        this.file = file; this.root = root; this.prefix = prefix == null ? "" : prefix;
    }

    public static MythicConfig mapToConfig(Map<String, Object> map) {
        return new MythicConfigImpl(null, toStringMap(map), "");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> load(File file) {
        if (file == null || !file.exists()) return new LinkedHashMap<>();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object o = new Yaml().load(r);
            return o instanceof Map<?, ?> m ? toStringMap((Map<String, Object>) m) : new LinkedHashMap<>();
        } catch (Exception e) {
            MythicLogger.error("Could not read YAML file {0}: {1}", file, e.getMessage());
            return new LinkedHashMap<>();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toStringMap(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> mm ? toStringMap(mm) : v));
        return out;
    }

    private String full(String path) {
        if (path == null || path.isEmpty()) return prefix;
        return prefix.isEmpty() ? path : prefix + "." + path;
    }

    @SuppressWarnings("unchecked")
    private Object raw(String fullPath) {
        if (fullPath.isEmpty()) return root;
        Object cur = root;
        for (String part : fullPath.split("\\.")) {
            if (!(cur instanceof Map<?, ?> m)) return null;
            cur = ((Map<String, Object>) m).get(part);
        }
        return cur;
    }

    @Override public File getFile() { return file; }
    @Override public Set<String> getKeys() { return getKeys(""); }
    @Override public Set<String> getKeys(String path) {
        Object o = raw(full(path));
        return o instanceof Map<?, ?> m ? new LinkedHashSet<>((Set<String>) (Set<?>) m.keySet()) : new LinkedHashSet<>();
    }
    @Override public MythicConfig getNestedConfig(String path) { return new MythicConfigImpl(file, root, full(path)); }
    @Override public List<MythicConfig> getConfigurationList(String path) {
        List<MythicConfig> out = new ArrayList<>();
        if (raw(full(path)) instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(new MythicConfigImpl(file, toStringMap(m), ""));
        return out;
    }

    @Override public boolean isSet(String path) { return raw(full(path)) != null; }
    @Override public boolean contains(String path) { return isSet(path); }
    @Override public boolean isConfigurationSection(String path) { return raw(full(path)) instanceof Map; }
    @Override public boolean isList(String path) { return raw(full(path)) instanceof List; }
    @Override public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) {
        Object o = raw(full(path));
        return o == null || o instanceof Map ? def : o instanceof List<?> l ? String.join(",", l.stream().map(String::valueOf).toList()) : String.valueOf(o);
    }
    @Override public String getString(String[] paths, String def) { for (String p : paths) { String v = getString(p, null); if (v != null) return v; } return def; }
    @Override public List<String> getStringList(String path) {
        Object o = raw(full(path));
        if (o instanceof List<?> l) { List<String> out = new ArrayList<>(); for (Object e : l) out.add(String.valueOf(e)); return out; }
        return o == null || o instanceof Map ? new ArrayList<>() : new ArrayList<>(List.of(String.valueOf(o)));
    }
    @Override public List<String> getStringList(String path, List<String> def) { return isSet(path) ? getStringList(path) : def; }
    @SuppressWarnings("unchecked")
    @Override public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (raw(full(path)) instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }
    @Override public boolean getBoolean(String path, boolean def) {
        Object o = raw(full(path));
        return o instanceof Boolean b ? b : o == null ? def : Boolean.parseBoolean(String.valueOf(o));
    }
    private Double num(String path) {
        Object o = raw(full(path));
        if (o instanceof Number n) return n.doubleValue();
        try { return o == null ? null : Double.parseDouble(String.valueOf(o).trim()); } catch (NumberFormatException e) { return null; }
    }
    @Override public int getInt(String path, int def) { Double d = num(path); return d == null ? def : d.intValue(); }
    @Override public int getInteger(String path, int def) { return getInt(path, def); }
    @Override public double getDouble(String path, double def) { Double d = num(path); return d == null ? def : d; }
    @Override public <E extends Enum<E>> E getEnum(String path, Class<E> type, E def) {
        String s = getString(path, null);
        if (s == null) return def;
        try { return Enum.valueOf(type, s.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_')); } catch (IllegalArgumentException e) { return def; }
    }
    @Override public PlaceholderDuration getPlaceholderDuration(String path, DurationUnit unit, String def) { return PlaceholderDuration.of(getString(path, def), unit); }

    @Override public PlaceholderDuration getPlaceholderDuration(String[] paths, DurationUnit unit, String def) { return PlaceholderDuration.of(getString(paths, def), unit); }

}

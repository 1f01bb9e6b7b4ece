// Stand-in for the game server's configuration section: nested maps addressed by dotted paths, with defaults.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root, parent; private final String path;

    protected ConfigurationSection() { this.root = this; this.parent = null; this.path = ""; }
    protected ConfigurationSection(ConfigurationSection parent, String name) {
        this.root = parent.root; this.parent = parent; this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }
    public String getName() { return path.substring(path.lastIndexOf('.') + 1); }
    public ConfigurationSection getParent() { return parent; }
    /** The matching section of the root's defaults, if any. */
    public ConfigurationSection getDefaultSection() {
        ConfigurationSection d = root instanceof org.bukkit.configuration.file.FileConfiguration f ? f.getDefaults() : null;
        return d == null ? null : path.isEmpty() ? d : d.getConfigurationSection(path);
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        ConfigurationSection d = getDefaultSection();
        // Default keys are always merged in here; the server's section adds them only when the
        // root's options ask to copy defaults, which they do not by default.
        if (d != null && d != this) out.addAll(d.getKeys(deep));
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) for (String k : s.getKeys(true)) out.add(e.getKey() + "." + k);
        }
        return out;
    }
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : getKeys(deep)) out.put(k, get(k));
        return out;
    }

    private Object own(String p) {
        int i = p.indexOf('.');
        if (i < 0) return map.get(p);
        return map.get(p.substring(0, i)) instanceof ConfigurationSection s ? s.own(p.substring(i + 1)) : null;
    }
    public Object get(String p) { return get(p, defaultOf(p)); }
    public Object get(String p, Object def) { if (p.isEmpty()) return this; Object o = own(p); return o != null ? o : def; }
    private Object defaultOf(String p) { ConfigurationSection d = getDefaultSection(); return d == null || d == this ? null : d.get(p); }
    public boolean contains(String p) { return get(p) != null; }
    public boolean isSet(String p) { return own(p) != null; }

    public void set(String p, Object value) {
        int i = p.indexOf('.');
        if (i >= 0) {
            String head = p.substring(0, i);
            ConfigurationSection s = map.get(head) instanceof ConfigurationSection c ? c : null;
            if (s == null) { if (value == null) return; s = createSection(head); }
            s.set(p.substring(i + 1), value);
            return;
        }
        if (value == null) map.remove(p);
        else if (value instanceof Map<?, ?> m) createSection(p, m);
        else map.put(p, value);
    }
    public ConfigurationSection createSection(String p) {
        int i = p.indexOf('.');
        if (i >= 0) {
            String head = p.substring(0, i);
            ConfigurationSection s = map.get(head) instanceof ConfigurationSection c ? c : createSection(head);
            return s.createSection(p.substring(i + 1));
        }
        ConfigurationSection s = new ConfigurationSection(this, p);
        map.put(p, s);
        return s;
    }
    public ConfigurationSection createSection(String p, Map<?, ?> values) {
        ConfigurationSection s = createSection(p);
        values.forEach((k, v) -> s.set(String.valueOf(k), v));
        return s;
    }

    public ConfigurationSection getConfigurationSection(String p) { return get(p) instanceof ConfigurationSection s ? s : null; }
    public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }
    public String getString(String p) { return getString(p, null); }
    public String getString(String p, String def) { Object o = get(p); return o == null || o instanceof ConfigurationSection ? def : String.valueOf(o); }
    public int getInt(String p) { return getInt(p, 0); }
    /**
     * A string that parses as a number is read as one here, cut toward zero for whole types, so
     * "3.7" gives 3; the server's section gives the default for any value that is not a Number.
     */
    public int getInt(String p, int def) { return get(p) instanceof Number n ? n.intValue() : parse(p, def).intValue(); }
    public long getLong(String p) { return getLong(p, 0); }
    public long getLong(String p, long def) { return get(p) instanceof Number n ? n.longValue() : parse(p, def).longValue(); }
    public double getDouble(String p) { return getDouble(p, 0); }
    public double getDouble(String p, double def) { return get(p) instanceof Number n ? n.doubleValue() : parse(p, def).doubleValue(); }
    public boolean getBoolean(String p) { return getBoolean(p, false); }
    /**
     * The strings "true" and "false", in any case, count as booleans here; the server's section
     * gives the default for anything but a Boolean.
     */
    public boolean getBoolean(String p, boolean def) { Object o = get(p); return o instanceof Boolean b ? b : o instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) ? Boolean.parseBoolean(s) : def; }
    public boolean isList(String p) { return get(p) instanceof List; }
    public List<?> getList(String p) { return getList(p, null); }
    public List<?> getList(String p, List<?> def) { return get(p) instanceof List<?> l ? l : def; }
    public List<String> getStringList(String p) {
        List<?> l = getList(p);
        if (l == null) return new ArrayList<>();
        List<String> out = new ArrayList<>();
        for (Object o : l) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        return out;
    }
    public List<Map<?, ?>> getMapList(String p) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> l = getList(p);
        if (l != null) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }
    private Number parse(String p, Number def) {
        Object o = get(p);
        if (o instanceof String s) try { return Double.parseDouble(s.trim()); } catch (NumberFormatException ignored) {}
        return def;
    }
    /** This section as plain nested maps (for writing). */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
    @Override public String toString() { return getClass().getSimpleName() + "[path='" + path + "']"; }
}

// Stand-in for the game server's plugin.yml description: read with SnakeYAML.
package org.bukkit.plugin;

import org.yaml.snakeyaml.Yaml;
import java.io.InputStream;
import java.util.*;

public class PluginDescriptionFile {
    private final Map<String, Object> map;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream in) {
        Object o = new Yaml().load(in);
        this.map = o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }
    /**
     * A missing name or main gives the text null and a missing version gives 1.0; Bukkit rejects
     * such a plugin.yml.
     */
    public String getName() { return String.valueOf(map.get("name")); }
    public String getMain() { return String.valueOf(map.get("main")); }
    public String getVersion() { return String.valueOf(map.getOrDefault("version", "1.0")); }
    public String getFullName() { return getName() + " v" + getVersion(); }
    public String getDescription() { return (String) map.get("description"); }
    public List<String> getDepend() { return list("depend"); }
    public List<String> getSoftDepend() { return list("softdepend"); }
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object c = map.get("commands");
        if (!(c instanceof Map)) return Map.of();
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        ((Map<String, Object>) c).forEach((k, v) -> out.put(k, v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>()));
        return out;
    }
    /** Each permission's default from plugin.yml: true, false, op or not op. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> out = new LinkedHashMap<>();
        if (map.get("permissions") instanceof Map<?, ?> perms)
            perms.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : "op"));
        return out;
    }
    private List<String> list(String key) {
        Object o = map.get(key);
        if (o == null) return List.of();
        if (o instanceof List<?> l) return l.stream().map(String::valueOf).toList();
        // A lone string becomes one entry; Bukkit rejects a non-list depend or softdepend.
        return List.of(String.valueOf(o));
    }
}

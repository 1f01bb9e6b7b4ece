// Stand-in for the utility library's language file: messages by key from
// <plug-in data folder>/<folder>/<language>/<name>.yml; a key missing from the file gets its default written there.
package io.lumine.mythic.bukkit.utils.locale;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import java.io.File;
import java.io.IOException;

public class Language {
    private final Plugin plugin;
    private final String folder;
    private final String name;
    private String language = "en_US";
    private File file;
    private YamlConfiguration yaml;

    public Language(Plugin plugin, String folder, String name) {
        this.plugin = plugin; this.folder = folder; this.name = name;
    }

    /** Selects the language and (re)loads its file. */
    public void setLanguage(String language) {
        if (language != null && !language.isBlank()) this.language = language;
        reload();
    }

    public String getLanguage() { return language; }

    public File getFile() { return file; }

    public synchronized void reload() {
        file = new File(new File(new File(plugin.getDataFolder(), folder), language), name + ".yml");
        yaml = YamlConfiguration.loadConfiguration(file);
    }

    /** The message for the key, its "{0}", "{1}"... filled from args; a missing key is added with the default. */
    public synchronized String getString(String key, String def, Object... args) {
        if (yaml == null) reload();
        String text;
        if (yaml.contains(key)) {
            Object v = yaml.get(key);
            text = v instanceof java.util.List<?> l ? String.join("\n", l.stream().map(String::valueOf).toList()) : yaml.getString(key);
            // A file removed since it was read is written again from the loaded messages.
            if (!file.exists()) try { file.getParentFile().mkdirs(); yaml.save(file); } catch (IOException e) { plugin.getLogger().warning("Could not save " + file + ": " + e.getMessage()); }
        } else {
            text = def;
            if (def != null) {
                yaml.set(key, def);
                try { file.getParentFile().mkdirs(); yaml.save(file); } catch (IOException e) { plugin.getLogger().warning("Could not save " + file + ": " + e.getMessage()); }
            }
        }
        if (text == null || args == null) return text;
        for (int i = 0; i < args.length; i++) text = text.replace("{" + i + "}", String.valueOf(args[i]));
        return text;
    }
}

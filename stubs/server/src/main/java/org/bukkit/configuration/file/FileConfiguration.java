// Stand-in for the game server's file configuration: a root section that loads and saves text, with defaults.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Has no options() or addDefault, unlike the server's configuration; defaults can only be replaced
 * as a whole section through setDefaults.
 */
public abstract class FileConfiguration extends ConfigurationSection {
    private ConfigurationSection defaults;

    public ConfigurationSection getDefaults() { return defaults; }
    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public abstract String saveToString();
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
    public void save(String file) throws IOException { save(new File(file)); }
    public void load(File file) throws IOException, InvalidConfigurationException { loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8)); }
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = reader instanceof BufferedReader b ? b : new BufferedReader(reader)) { r.lines().forEach(l -> sb.append(l).append('\n')); }
        loadFromString(sb.toString());
    }
}

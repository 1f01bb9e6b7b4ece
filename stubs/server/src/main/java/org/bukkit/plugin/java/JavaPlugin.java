// Stand-in for the game server's plug-in base: data folder, bundled resources next to its plugin.yml, config.yml, commands.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.List;
import java.util.logging.Logger;

public abstract class JavaPlugin implements Plugin, TabExecutor {
    private Server server; private PluginDescriptionFile description; private File dataFolder; private URL base;
    private Logger logger; private boolean enabled; private FileConfiguration config;

    /** Called by the host right after construction; base is the folder or jar root holding its plugin.yml. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, URL base) {
        this.server = server; this.description = description; this.dataFolder = dataFolder; this.base = base;
        this.logger = Logger.getLogger(description.getName());
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public String getName() { return description.getName(); }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public Logger getLogger() { return logger; }
    @Override public Server getServer() { return server; }
    @Override public boolean isEnabled() { return enabled; }
    /**
     * Gives the data folder; Bukkit's getFile gives the plug-in's jar file.
     */
    public File getFile() { return dataFolder; }
    public ClassLoader getClassLoader() { return getClass().getClassLoader(); }

    @Override public InputStream getResource(String path) {
        if (base == null) return getClassLoader().getResourceAsStream(path);
        try { return new URL(base, path).openStream(); } catch (IOException e) { return null; }
    }

    @Override public void saveResource(String path, boolean replace) {
        path = path.replace('\\', '/');
        File out = new File(dataFolder, path);
        // An existing file is kept silently here; Bukkit logs a warning that it already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            // A copy failure throws UncheckedIOException here, where Bukkit logs it and returns.
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    @Override public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    @Override public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream in = getResource("config.yml");
        if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)));
    }
    @Override public void saveConfig() {
        // A failed save throws here; Bukkit logs it and carries on.
        try { getConfig().save(new File(dataFolder, "config.yml")); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    @Override public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }

    public PluginCommand getCommand(String name) {
        // Looks the name up only as given; Bukkit lower-cases it and retries with the plug-in name
        // as prefix.
        PluginCommand c = server.getPluginCommand(name);
        return c != null && c.getPlugin() == this ? c : null;
    }

    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) if (clazz.isInstance(p)) return clazz.cast(p);
        throw new IllegalStateException("No plug-in of " + clazz.getName());
    }

    @Override public String toString() { return description.getFullName(); }
}

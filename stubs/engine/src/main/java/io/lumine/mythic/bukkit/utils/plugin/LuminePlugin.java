// Stand-in for the utility library's plug-in base: load/enable/disable hooks, resources bound to the plug-in's
// lifetime, plugin.yml commands run by the library's command framework, and property files in the data folder.
package io.lumine.mythic.bukkit.utils.plugin;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.composite.CompositeTerminable;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LuminePlugin extends JavaPlugin implements TerminableConsumer {
    private static final List<LuminePlugin> PLUGINS = new CopyOnWriteArrayList<>();
    private final CompositeTerminable terminables = CompositeTerminable.create();

    protected LuminePlugin() { PLUGINS.add(this); }

    public void load() {}
    public void enable() {}
    public void disable() {}

    @Override public void onLoad() { load(); }
    @Override public void onEnable() { enable(); }
    @Override public void onDisable() {
        try { disable(); } finally { terminables.close(); }
    }

    /** Closes the given resource when this plug-in is disabled. */
    @Override public <T extends AutoCloseable> T bind(T terminable) { return terminables.bind(terminable); }

    /** Runs the library command on the plugin.yml command of that name (usage text, tab completion). */
    public void registerCommand(String name, Command<?> command) {
        PluginCommand pc = getCommand(name);
        if (pc == null) { getLogger().warning("Command '" + name + "' is not declared in plugin.yml"); return; }
        pc.setExecutor(command);
        pc.setTabCompleter(command);
    }

    /** Reloads config.yml from disk. */
    public void reloadConfiguration() { reloadConfig(); }

    /** Copies a bundled resource to the given file (kept if it exists and replace is false). */
    public void saveResource(String path, File target, boolean replace) {
        if (target.exists() && !replace) return;
        try (InputStream in = getResource(path.replace('\\', '/'))) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static String yml(String name) { return name.endsWith(".yml") ? name : name + ".yml"; }

    /** The property file "<name>.yml" in the data folder, first copied from the bundled resource if missing. */
    public File getPropertyFile(String name) {
        File f = new File(getDataFolder(), yml(name));
        if (!f.exists()) {
            try (InputStream in = getResource(yml(name))) {
                if (in != null) saveResource(yml(name), f, false);
            } catch (IOException ignored) { }
        }
        return f;
    }

    /** A file holding the bundled (jar) copy of "<name>.yml", extracted under <data folder>/.internal. */
    public File getPropertyFileInternal(String name) {
        File f = new File(new File(getDataFolder(), ".internal"), yml(name));
        try (InputStream in = getResource(yml(name))) {
            if (in != null) saveResource(yml(name), f, true);
        } catch (IOException ignored) { }
        return f;
    }

    /** The plug-in whose main class shares the longest package prefix with the given class (latest wins ties). */
    public static LuminePlugin forClass(Class<?> type) {
        LuminePlugin best = null; int bestScore = -1;
        String[] parts = type.getName().split("\\.");
        for (LuminePlugin p : PLUGINS) {
            String[] pp = p.getClass().getName().split("\\.");
            int score = 0;
            while (score < parts.length - 1 && score < pp.length - 1 && parts[score].equals(pp[score])) score++;
            if (score >= bestScore) { best = p; bestScore = score; }
        }
        return best;
    }
}

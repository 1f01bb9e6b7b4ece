// Stand-in for the skill engine's custom menu manager: menus are the files of config/menus/ and of the packs'
// menus/ folders (name = file name), plus the registries of button and binding functions.
package io.lumine.mythic.core.menus;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.custom.*;
import java.io.File;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class MenuExecutor {
    private final MythicBukkit plugin;
    private final Map<String, CustomMenu> menus = new ConcurrentHashMap<>();
    private final Map<String, Function<MythicConfig, CustomMenuButtonFunction>> buttonFunctions = new ConcurrentHashMap<>();
    private final Map<String, Function<MythicConfig, CustomMenuBindingFunction>> menuFunctions = new ConcurrentHashMap<>();

    public MenuExecutor(MythicBukkit plugin) { this.plugin = plugin; }

    public void load() {
        menus.clear();
        List<File> files = new ArrayList<>(IOHandler.getAllFiles(new File(plugin.getConfiguration().getConfigFolder(), "menus").getAbsolutePath()));
        for (Pack pack : plugin.getPackManager().getPacks()) files.addAll(IOHandler.getAllFiles(pack.getPackFolder("menus", false).getAbsolutePath()));
        for (File f : files) {
            String name = f.getName().replaceFirst("\\.ya?ml$", "");
            menus.put(name.toLowerCase(Locale.ROOT), new CustomMenu(this, name, f));
        }
        MythicLogger.log("Loaded {0} menus", menus.size());
    }

    public void registerCustomButtonFunction(String[] names, Function<MythicConfig, CustomMenuButtonFunction> factory) {
        for (String n : names) buttonFunctions.put(n.toLowerCase(Locale.ROOT), factory);
    }

    public void registerCustomMenuFunction(String[] names, Function<MythicConfig, CustomMenuBindingFunction> factory) {
        for (String n : names) menuFunctions.put(n.toLowerCase(Locale.ROOT), factory);
    }

    public Optional<CustomMenuButtonFunction> createButtonFunction(String name, MythicConfig config) {
        var f = buttonFunctions.get(name.toLowerCase(Locale.ROOT));
        if (f == null) MythicLogger.error("Unknown menu button function ''{0}''", name);
        return f == null ? Optional.empty() : Optional.ofNullable(f.apply(config));
    }

    public Optional<CustomMenuBindingFunction> createBindingFunction(String name, MythicConfig config) {
        var f = menuFunctions.get(name.toLowerCase(Locale.ROOT));
        if (f == null) MythicLogger.error("Unknown menu function ''{0}''", name);
        return f == null ? Optional.empty() : Optional.ofNullable(f.apply(config));
    }

    public Optional<CustomMenu> getMenu(String name) { return name == null ? Optional.empty() : Optional.ofNullable(menus.get(name.toLowerCase(Locale.ROOT))); }
    public Collection<String> getAvailableMenuNames() { return menus.values().stream().map(CustomMenu::getName).sorted().toList(); }
}

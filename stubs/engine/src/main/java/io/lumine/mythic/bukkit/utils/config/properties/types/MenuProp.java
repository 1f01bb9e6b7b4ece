// Stand-in for the utility library's menu property: a menu file (see the menu layout spec) read fresh into an editable menu on every get, from the bundled copy when the file is missing.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class MenuProp extends Property<EditableMenuBuilder<?>> {

    private final LuminePlugin plugin;
    private final File file;

    /** A menu file in the plug-in's data folder ("menus/main" is menus/main.yml), under the given node. */
    public MenuProp(LuminePlugin plugin, String file, String node) {
        this(plugin, plugin.getPropertyFile(file), node, null);
    }

    public MenuProp(LuminePlugin plugin, File file, String node, EditableMenuBuilder<?> def) {
        super(null, node, def);
        this.plugin = plugin;
        this.file = file;
    }

    @Override
    public EditableMenuBuilder<?> get() {
        return fget(file.isFile() ? file : bundledCopy());
    }

    /** The bundled resource named by the shortest tail of the file's path that the plug-in ships. */
    private File bundledCopy() {
        String path = file.getName();
        for (File dir = file.getParentFile(); ; dir = dir.getParentFile()) {
            try (InputStream in = plugin.getResource(path)) {
                if (in != null) return plugin.getPropertyFileInternal(path);
            } catch (IOException ignored) {
            }
            if (dir == null) return file;
            path = dir.getName() + "/" + path;
        }
    }

    @Override
    protected EditableMenuBuilder<?> parse(Object raw) {
        if (!(raw instanceof Map<?, ?> map)) return null;
        return new EditableMenuBuilder<>(new YamlConfiguration().createSection("Menu", map));
    }
}

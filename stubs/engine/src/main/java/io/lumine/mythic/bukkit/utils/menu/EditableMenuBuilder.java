// Stand-in for the utility library's editable menu: a menu file parsed into its definition and named icons (see the menu layout spec).
package io.lumine.mythic.bukkit.utils.menu;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.configuration.ConfigurationSection;

public class EditableMenuBuilder<T> {

    private final Map<String, EditableIcon<T>> icons = new LinkedHashMap<>();
    private final Map<Character, EditableIcon<T>> iconsByKey = new LinkedHashMap<>();
    private final Menu<T> menu;

    /** Reads Title, Layout and Icons from the menu's node. */
    public EditableMenuBuilder(ConfigurationSection section) {
        this.menu = new Menu<>(this, section.getString("Title", ""), section.getStringList("Layout"));
        ConfigurationSection iconSection = section.getConfigurationSection("Icons");
        if (iconSection == null) return;
        for (String name : iconSection.getKeys(false)) {
            ConfigurationSection icon = iconSection.getConfigurationSection(name);
            if (icon == null) continue;
            EditableIcon<T> editable = new EditableIcon<>(icon);
            icons.put(name, editable);
            String key = icon.getString("Key", "");
            if (!key.isEmpty()) iconsByKey.put(key.charAt(0), editable);
        }
    }

    public Optional<EditableIcon<T>> getIcon(String name) {
        return Optional.ofNullable(icons.get(name));
    }

    Optional<EditableIcon<T>> getIcon(char key) {
        return Optional.ofNullable(iconsByKey.get(key));
    }

    public Menu<T> getBuilder() {
        return menu;
    }
}

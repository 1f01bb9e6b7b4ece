// Stand-in for the utility library's named menu-file icon: its file section and a builder the menu code adds handlers to.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

public class EditableIcon<T> {

    private final ConfigurationSection section;
    private final IconBuilder<T> builder;

    /** Item from Material; Display and Lore, when set, replace the item's own name and lore. */
    public EditableIcon(ConfigurationSection section) {
        this.section = section;
        Material material = Material.matchMaterial(section.getString("Material", "STONE"));
        this.builder = new IconBuilder<T>().item(ItemFactory.of(material == null ? Material.STONE : material));
        if (section.isSet("Display")) builder.name(section.getString("Display"));
        if (section.isSet("Lore")) builder.lore(section.getStringList("Lore"));
    }

    public ConfigurationSection getConfigurationSection() {
        return section;
    }

    public IconBuilder<T> getBuilder() {
        return builder;
    }
}

/*
 * Main menu bound to a player Profile. Its settings come from the "Menu" section of the menus/main
 * configuration. build returns the builder unchanged and adds no icons of its own.
 */
package io.lumine.mythicrpg.menus;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;

public class MainMenu extends RPGMenu<Profile> {

    public MainMenu(MythicRPG plugin, MenuManager menuManager) {
        super(plugin, menuManager, Property.Menu(plugin,"menus/main", "Menu"));
    }

    @Override
    public EditableMenuBuilder<Profile> build(EditableMenuBuilder<Profile> builder) {
        return builder;
    }

}

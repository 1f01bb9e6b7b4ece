// Stand-in for the skill engine's button function of a custom-menu icon ("Function: name" in the icon).
package io.lumine.mythic.core.menus.custom;

import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import org.bukkit.entity.Player;

public interface CustomMenuButtonFunction {
    void applyButtonPresets(IconBuilder<CustomMenuContext> builder);
    void leftClick(CustomMenuContext context, Player player);
    void rightClick(CustomMenuContext context, Player player);
}

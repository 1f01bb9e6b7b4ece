// Stand-in for the skill engine's custom menu: a menu file (Menu: Title, Layout, Icons, optional Function
// binding its paged entries); icons naming a Function get the registered button function's presets and clicks.
package io.lumine.mythic.core.menus.custom;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.menu.ReloadableMenu;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.menus.MenuExecutor;
import org.bukkit.entity.Player;
import java.io.File;
import java.util.List;

public class CustomMenu extends ReloadableMenu<CustomMenuContext> {
    private final MenuExecutor manager;
    private final String name;
    private final File file;

    public CustomMenu(MenuExecutor manager, String name, File file) {
        super(new MenuProp(MythicBukkit.inst(), file, "Menu", null));
        this.manager = manager; this.name = name; this.file = file;
    }

    public String getName() { return name; }

    private MythicConfig config() { return new MythicConfigImpl(file).getNestedConfig("Menu"); }

    @Override public EditableMenuBuilder<CustomMenuContext> build(EditableMenuBuilder<CustomMenuContext> builder) {
        MythicConfig icons = config().getNestedConfig("Icons");
        for (String key : icons.getKeys()) {
            MythicConfig ic = icons.getNestedConfig(key);
            String fn = ic.getString("Function", null);
            if (fn == null) continue;
            builder.getIcon(key).ifPresent(icon -> manager.createButtonFunction(fn, ic).ifPresent(f -> {
                f.applyButtonPresets(icon.getBuilder());
                icon.getBuilder().click(f::leftClick).rightClick(f::rightClick);
            }));
        }
        return builder;
    }

    /** Opens the menu for a player, with the entries of the menu's binding function. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openMenu(Player player) {
        var data = MythicBukkit.inst().getPlayerManager().getProfile(player);
        String fn = config().getString("Function", null);
        List<MenuData<?>> entries = fn == null ? List.of() : manager.createBindingFunction(fn, config()).map(b -> b.getButtons(data)).orElse(List.of());
        open(player, new CustomMenuContext(data), (List) entries);
    }
}

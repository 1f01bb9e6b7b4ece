// Stand-in for the utility library's reloadable menu: rebuilds itself from its menu file on reload and opens it for players with a context and a paged entry list.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;

import java.util.List;

import org.bukkit.entity.Player;

public abstract class ReloadableMenu<T> {

    private final MenuProp menuProp;
    private EditableMenuBuilder<T> builder;

    public ReloadableMenu(MenuProp menuProp) {
        this.menuProp = menuProp;
    }

    /** Lets the subclass attach handlers to the freshly loaded file's icons. */
    public abstract EditableMenuBuilder<T> build(EditableMenuBuilder<T> builder);

    /** Reads the menu file again (the bundled copy when the file is missing) and rebuilds. */
    @SuppressWarnings("unchecked")
    public void reload() {
        EditableMenuBuilder<T> loaded = (EditableMenuBuilder<T>) menuProp.get();
        EditableMenuBuilder<T> built = build(loaded);
        built.getBuilder().setHolder(this);
        this.builder = built;
    }

    private EditableMenuBuilder<T> current() {
        if (builder == null) reload();
        return builder;
    }

    public void open(Player player, T context) {
        open(player, context, List.of());
    }

    public void open(Player player, T context, List<? extends MenuData<T>> data) {
        MenuHelper.open(player, current().getBuilder(), context, data);
    }

    public void nextPage(Player player) {
        turnPage(player, 1);
    }

    public void previousPage(Player player) {
        turnPage(player, -1);
    }

    private void turnPage(Player player, int delta) {
        MenuHelper.OpenMenu<?> open = MenuHelper.getOpenMenu(player);
        if (open.getMenu().getHolder() == this) open.turnPage(delta);
    }
}

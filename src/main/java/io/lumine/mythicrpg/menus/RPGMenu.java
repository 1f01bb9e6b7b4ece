package io.lumine.mythicrpg.menus;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.DoubleProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.menu.EditableIcon;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.ReloadableMenu;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.Scope;

import java.io.File;

import org.bukkit.entity.Player;

/**
 * Custom reloadable menu utilities for the rpg module.
 *
 * @param <T> menu type
 */
public abstract class RPGMenu<T> extends ReloadableMenu<T> {

  public static final StringProp MENU_CLICK_SOUND = Property.String(Scope.MENUS, "Menus.ButtonClick.Sound", "item.armor.equip_turtle");
  public static final DoubleProp MENU_CLICK_PITCH = Property.Double(Scope.MENUS, "Menus.ButtonClick.Pitch", 2.0D);
  public static final DoubleProp MENU_CLICK_VOLUME = Property.Double(Scope.MENUS, "Menus.ButtonClick.Volume", 0.4D);

  protected MythicRPG plugin;
  protected MenuManager menuManager;

  private String menuFile;
  private EditableMenuBuilder<T> bundledMenu;

  /**
   * Creates a Menu instance based on the provided MenuProp.
   *
   * @param plugin Owning plugin.
   * @param manager The menu manager owner.
   * @param menu The menu property.
   */
  public RPGMenu(MythicRPG plugin, MenuManager manager, MenuProp menu) {
    super(menu);
    this.plugin = plugin;
    this.menuManager = manager;
  }

  /**
   * Creates a Menu instance based on the provided file name.
   *
   * @param plugin Owning plugin.
   * @param manager The menu manager owner.
   * @param menuFile The menu file name.
   */
  public RPGMenu(MythicRPG plugin, MenuManager manager, String menuFile) {
    // The menu file is looked up in the Mythic configuration folder. menuFile is set only after
    // delegating, so menus built from a MenuProp keep it null.
    this(plugin, manager, new MenuProp(plugin, new File(plugin.getMythic().getConfiguration().getConfigFolder(), menuFile), "Menu", null));
    this.menuFile = menuFile;
  }

  protected MenuEntryTemplate<T> getEntryTemplate(EditableMenuBuilder<T> builder, String key) {
    // The bundled copy of the menu file is loaded once, on first use, and cached for later
    // lookups.
    if (this.bundledMenu == null) {
      this.bundledMenu = (EditableMenuBuilder<T>) new MenuProp(this.plugin, this.plugin.getPropertyFileInternal(this.menuFile), "Menu", null).get();
    }
    // Icons are taken from the loaded menu first and from the bundled menu second. An
    // IllegalStateException is thrown if neither menu defines the key.
    EditableIcon<T> icon = builder.getIcon(key)
            .or(() -> this.bundledMenu.getIcon(key))
            .orElseThrow(() -> new IllegalStateException("Menu " + this.menuFile + " has no " + key + " icon"));
    return new MenuEntryTemplate<>(icon);
  }

  /**
   * Opens a menu
   * @param player The Player to show.
   * @param menu The menu.
   * @param state The state.
   */
  public void openMenu(Player player, RPGMenu<T> menu, T state) {
    // The click sound plays on the calling menu before the target menu opens with the given state.
    this.playMenuClick(player);
    menu.open(player, state);
  }

  /**
   * Adds NEXT_PAGE and PREVIOUS_PAGE buttons to a given builder.
   * @param builder The builder.
   * @return The edited builder.
   */
  public EditableMenuBuilder<T> addExtraButtons(EditableMenuBuilder<T> builder) {
    builder.getBuilder().setStatic(true);
    // Both paging icons are optional. If one is absent, the builder is left without that handler.
    builder.getIcon("NEXT_PAGE").ifPresent(icon -> icon.getBuilder().click((e, p) -> {
      this.playMenuClick(p);
      nextPage(p);
    }));
    builder.getIcon("PREVIOUS_PAGE").ifPresent(icon -> icon.getBuilder().click((e, p) -> {
      this.playMenuClick(p);
      previousPage(p);
    }));
    return builder;
  }

  /**
   * The values are read on every click, so reloaded settings apply at once. The doubles are
   * narrowed to float for playSound; the defaults are volume 0.4 and pitch 2.0.
   */
  public final void playMenuClick(Player player) {
    double volume = MENU_CLICK_VOLUME.get();
    double pitch = MENU_CLICK_PITCH.get();
    player.playSound(player.getLocation(), MENU_CLICK_SOUND.get(), (float) volume, (float) pitch);
  }


  /**
   * Gets the Plugin owner of the Menu.
   * @return The Plugin owning the menu.
   */
  public MythicRPG getPlugin() { return plugin; }
  /**
   * Gets the MenuManager.
   * @return The MenuManager handling the menu.
   */
  public MenuManager getMenuManager() { return menuManager; }

}

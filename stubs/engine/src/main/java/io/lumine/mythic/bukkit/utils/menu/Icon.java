// Stand-in for the utility library's menu icon: an item with a name and lore computed from the menu context, and click handlers.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Icon<T> {

    final ItemFactory item;
    final Function<T, String> name;
    final Function<T, List<String>> lore;
    final BiConsumer<T, Player> click;
    final BiConsumer<T, Player> rightClick;
    final BiFunction<T, Player, T> init;

    Icon(IconBuilder<T> b) {
        this.item = b.item;
        this.name = b.name;
        this.lore = b.lore;
        this.click = b.click;
        this.rightClick = b.rightClick;
        this.init = b.init;
    }

    /** The context this icon renders and handles clicks with: the menu's, passed through init if set. */
    T context(T context, Player player) {
        return init == null ? context : init.apply(context, player);
    }

    ItemStack render(T context) {
        ItemFactory factory = ItemFactory.of(item == null ? new ItemStack(Material.STONE) : item.build());
        if (name != null) factory.name(name.apply(context));
        if (lore != null) factory.lore(lore.apply(context));
        return factory.build();
    }

    /** A right click runs the right-click handler, or the click handler when the icon has none. */
    void click(T context, Player player, boolean right) {
        BiConsumer<T, Player> handler = right && rightClick != null ? rightClick : click;
        if (handler != null) handler.accept(context, player);
    }
}

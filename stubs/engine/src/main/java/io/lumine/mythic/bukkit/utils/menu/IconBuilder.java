// Stand-in for the utility library's icon builder: collects item, name, lore, click handlers and a context initializer.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.bukkit.entity.Player;

public class IconBuilder<T> {

    ItemFactory item;
    Function<T, String> name;
    Function<T, List<String>> lore;
    BiConsumer<T, Player> click;
    BiConsumer<T, Player> rightClick;
    BiFunction<T, Player, T> init;

    /** Without a type argument a builder is for the engine's custom menus (the plug-in's spell buttons rely on it). */
    public static <T extends CustomMenuContext> IconBuilder<T> create() {
        return new IconBuilder<>();
    }

    /** Copies everything from the given icon; later calls override single parts. */
    @SuppressWarnings("unchecked")
    public <S> IconBuilder<S> baseIcon(Icon<S> base) {
        IconBuilder<S> self = (IconBuilder<S>) this;
        self.item = base.item;
        self.name = base.name;
        self.lore = base.lore;
        self.click = base.click;
        self.rightClick = base.rightClick;
        self.init = base.init;
        return self;
    }

    public IconBuilder<T> item(ItemFactory item) {
        this.item = item;
        return this;
    }

    public IconBuilder<T> name(String name) {
        this.name = ctx -> name;
        return this;
    }

    public IconBuilder<T> name(Function<T, String> name) {
        this.name = name;
        return this;
    }

    public IconBuilder<T> lore(List<String> lore) {
        this.lore = ctx -> lore;
        return this;
    }

    public IconBuilder<T> lore(Function<T, List<String>> lore) {
        this.lore = lore;
        return this;
    }

    public IconBuilder<T> click(BiConsumer<T, Player> click) {
        this.click = click;
        return this;
    }

    public IconBuilder<T> rightClick(BiConsumer<T, Player> rightClick) {
        this.rightClick = rightClick;
        return this;
    }

    public IconBuilder<T> init(BiFunction<T, Player, T> init) {
        this.init = init;
        return this;
    }

    public Icon<T> build() {
        return new Icon<>(this);
    }
}

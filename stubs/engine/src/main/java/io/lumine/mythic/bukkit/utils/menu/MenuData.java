// Stand-in for the utility library's menu entry type: anything a paged menu lists shows as one icon.
package io.lumine.mythic.bukkit.utils.menu;

public interface MenuData<T> {

    Icon<T> getIcon();
}

// Stand-in for the utility library's menu definition: title and slot layout of a menu file, the menu object that owns it, and its static flag.
package io.lumine.mythic.bukkit.utils.menu;

import java.util.List;

public class Menu<T> {

    private final EditableMenuBuilder<T> builder;
    private final String title;
    private final List<String> layout;
    private Object holder;
    private boolean isStatic;

    Menu(EditableMenuBuilder<T> builder, String title, List<String> layout) {
        this.builder = builder;
        this.title = title;
        this.layout = layout.isEmpty() ? List.of("") : layout.subList(0, Math.min(6, layout.size()));
    }

    /** A static menu is drawn when opened and on page turns; others are redrawn after every click too. */
    public Menu<T> setStatic(boolean isStatic) {
        this.isStatic = isStatic;
        return this;
    }

    public boolean isStatic() {
        return isStatic;
    }

    /** The menu object (for example a reloadable menu) this definition was built for. */
    public Object getHolder() {
        return holder;
    }

    void setHolder(Object holder) {
        this.holder = holder;
    }

    public EditableMenuBuilder<T> getBuilder() {
        return builder;
    }

    public String getTitle() {
        return title;
    }

    int getSize() {
        return layout.size() * 9;
    }

    /** The layout character at a slot; space when the row is shorter. */
    char charAt(int slot) {
        String row = layout.get(slot / 9);
        return slot % 9 < row.length() ? row.charAt(slot % 9) : ' ';
    }
}

// Stand-in for the game server's written book meta: title, author and pages.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;
import java.util.*;

public class BookMeta extends ItemMeta {
    private Component title, author; private List<Component> pages = new ArrayList<>();
    public Component title() { return title; }
    public BookMeta title(Component t) { title = t; return this; }
    public Component author() { return author; }
    public BookMeta author(Component a) { author = a; return this; }
    public List<Component> pages() { return List.copyOf(pages); }
    public void addPages(Component... p) { pages.addAll(Arrays.asList(p)); }
    @Override public BookMeta clone() { BookMeta m = (BookMeta) super.clone(); m.pages = new ArrayList<>(pages); return m; }
    @Override public boolean equals(Object o) { return super.equals(o) && o instanceof BookMeta b && Objects.equals(title, b.title) && Objects.equals(author, b.author) && pages.equals(b.pages); }
}

// Stand-in for the game server's bundle meta: the items inside.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.ItemStack;
import java.util.*;

public class BundleMeta extends ItemMeta {
    private List<ItemStack> items = new ArrayList<>();
    public boolean hasItems() { return !items.isEmpty(); }
    public List<ItemStack> getItems() { return List.copyOf(items); }
    public void setItems(List<ItemStack> list) { items = list == null ? new ArrayList<>() : new ArrayList<>(list); }
    /**
     * Accepts null or air in this stub; the server's bundle meta throws IllegalArgumentException
     * for either.
     */
    public void addItem(ItemStack item) { items.add(item); }
    @Override public BundleMeta clone() { BundleMeta m = (BundleMeta) super.clone(); m.items = new ArrayList<>(items); return m; }
    @Override public boolean equals(Object o) { return super.equals(o) && o instanceof BundleMeta b && items.equals(b.items); }
}

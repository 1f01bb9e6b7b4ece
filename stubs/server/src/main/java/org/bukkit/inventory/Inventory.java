// Stand-in for the game server's inventory: a title and slots, with the viewers that have it open.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import java.util.*;

public class Inventory implements Iterable<ItemStack> {
    private final InventoryHolder holder; private final Component title; private final InventoryType type;
    protected ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, Component title) { this(holder, size, title, InventoryType.CHEST); }
    public Inventory(InventoryHolder holder, int size, Component title, InventoryType type) {
        this.holder = holder; this.items = new ItemStack[size]; this.title = title; this.type = type;
    }
    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public Component title() { return title; }
    public int getSize() { return items.length; }
    public List<HumanEntity> getViewers() { return viewers; }
    public ItemStack getItem(int slot) { return items[slot]; }
    /**
     * The slot keeps the given object itself, so later changes to that stack show in the
     * inventory. The server stores a copy instead.
     */
    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item; }
    public ItemStack[] getContents() { return items.clone(); }
    public void setContents(ItemStack[] contents) { for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null); }
    public ItemStack[] getStorageContents() { return getContents(); }
    public void setStorageContents(ItemStack[] contents) { setContents(contents); }
    public void clear() { Arrays.fill(items, null); }
    public void clear(int slot) { items[slot] = null; }
    public int firstEmpty() { for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i; return -1; }
    protected int storageSize() { return items.length; }
    public boolean contains(Material m) { return Arrays.stream(items).anyMatch(i -> i != null && i.getType() == m); }
    public boolean isEmpty() { return Arrays.stream(items).allMatch(Objects::isNull); }

    /** Adds the items, filling similar stacks first, then empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack it = add[a].clone();
            int n = it.getAmount();
            for (int i = 0; i < storageSize() && n > 0; i++) {
                if (items[i] != null && items[i].isSimilar(it) && items[i].getAmount() < items[i].getMaxStackSize()) {
                    int put = Math.min(n, items[i].getMaxStackSize() - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + put); n -= put;
                }
            }
            for (int i = 0; i < storageSize() && n > 0; i++) {
                if (items[i] == null) {
                    int put = Math.min(n, it.getMaxStackSize());
                    ItemStack c = it.clone(); c.setAmount(put); items[i] = c; n -= put;
                }
            }
            if (n > 0) { it.setAmount(n); left.put(a, it); }
        }
        return left;
    }
    /** Removes matching amounts; returns what could not be removed. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < remove.length; a++) {
            int n = remove[a].getAmount();
            for (int i = 0; i < items.length && n > 0; i++) {
                if (items[i] != null && items[i].isSimilar(remove[a])) {
                    int take = Math.min(n, items[i].getAmount());
                    n -= take;
                    if (take == items[i].getAmount()) items[i] = null; else items[i].setAmount(items[i].getAmount() - take);
                }
            }
            if (n > 0) { ItemStack c = remove[a].clone(); c.setAmount(n); left.put(a, c); }
        }
        return left;
    }
    @Override public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }
}

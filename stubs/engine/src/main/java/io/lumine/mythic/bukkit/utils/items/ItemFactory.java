// Stand-in for the utility library's item builder: material, amount, name, lore and model, built into a fresh stack.
package io.lumine.mythic.bukkit.utils.items;

import io.lumine.mythic.bukkit.utils.text.Text;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import java.util.ArrayList;
import java.util.List;

public class ItemFactory {
    private final ItemStack base;
    private String name;
    private List<String> lore;
    private Integer model;

    private ItemFactory(ItemStack base) { this.base = base; }

    public static ItemFactory of(Material material) { return new ItemFactory(new ItemStack(material)); }
    public static ItemFactory of(ItemStack item) { return new ItemFactory(item.clone()); }

    public ItemFactory amount(int amount) { base.setAmount(amount); return this; }
    /** Display name in MiniMessage or "&" codes. */
    public ItemFactory name(String name) { this.name = name; return this; }
    /** Lore lines in MiniMessage or "&" codes. */
    public ItemFactory lore(List<String> lore) { this.lore = new ArrayList<>(lore); return this; }
    public ItemFactory model(int model) { this.model = model; return this; }

    public Material getMaterial() { return base.getType(); }
    public String getName() { return name; }
    public List<String> getLore() { return lore == null ? List.of() : lore; }

    /** A new stack each call. */
    public ItemStack build() {
        ItemStack item = base.clone();
        if (name == null && lore == null && model == null) return item;
        ItemMeta meta = item.getItemMeta();
        if (name != null) meta.displayName(Text.parse(name));
        if (lore != null) meta.lore(lore.stream().map(Text::parse).toList());
        if (model != null) meta.setCustomModelData(model);
        item.setItemMeta(meta);
        return item;
    }
}

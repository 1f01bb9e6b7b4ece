// Stand-in for the game server's item stack: material, amount, meta and data components; serializable as a plain form.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.persistence.*;
import java.io.*;
import java.util.*;

/**
 * The server's ItemStack is saved through configuration serialization, not java.io.Serializable.
 * Here, Java serialization goes through Form, which keeps only type, amount, max stack, meta kind,
 * name, lore, model data and string or integer persistent data. Anything else in the meta is lost,
 * and a meta kind other than BookMeta or BundleMeta comes back as a plain ItemMeta.
 */
public class ItemStack implements Cloneable, Serializable {
    private Material type; private int amount; private ItemMeta meta;
    private Map<DataComponentType, Object> data = new HashMap<>();

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean isEmpty() { return type == Material.AIR || amount <= 0; }
    public int getMaxStackSize() { Object m = data.get(DataComponentTypes.MAX_STACK_SIZE); return m instanceof Integer i ? i : type.getMaxStackSize(); }
    public <T> void setData(DataComponentType.Valued<T> type, T value) { data.put(type, value); }
    @SuppressWarnings("unchecked") public <T> T getData(DataComponentType.Valued<T> type) { return (T) data.get(type); }
    public boolean hasItemMeta() { return meta != null; }
    /** A copy of the meta (a new empty one when none is set). */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : Bukkit.getServer() != null ? Bukkit.getItemFactory().getItemMeta(type) : new ItemMeta(); }
    public boolean setItemMeta(ItemMeta m) { meta = m == null ? null : m.clone(); return true; }
    public PersistentDataContainer getPersistentDataContainer() { return meta == null ? new PersistentDataContainer() : meta.getPersistentDataContainer(); }

    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && Objects.equals(meta, o.meta) && data.equals(o.data);
    }
    @Override public boolean equals(Object o) { return o instanceof ItemStack i && isSimilar(i) && i.amount == amount; }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
    @Override public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.meta = meta == null ? null : meta.clone();
            c.data = new HashMap<>(data);
            return c;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (meta != null && meta.hasDisplayName() ? ", " + Server.plain(meta.displayName()) : "") + "}"; }

    // ---- serialization through a plain form (material, amount, name and lore as MiniMessage, string/int data)
    @Serial private Object writeReplace() {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("type", type.name()); f.put("amount", amount);
        if (getData(DataComponentTypes.MAX_STACK_SIZE) != null) f.put("max-stack", getData(DataComponentTypes.MAX_STACK_SIZE));
        if (meta != null) {
            f.put("meta", meta.getClass().getSimpleName());
            if (meta.hasDisplayName()) f.put("name", MiniMessage.miniMessage().serialize(meta.displayName()));
            if (meta.hasLore()) f.put("lore", new ArrayList<>(meta.lore().stream().map(MiniMessage.miniMessage()::serialize).toList()));
            if (meta.hasCustomModelData()) f.put("model", meta.getCustomModelData());
            PersistentDataContainer p = meta.getPersistentDataContainer();
            for (NamespacedKey k : p.getKeys()) {
                if (p.has(k, PersistentDataType.STRING)) f.put("pdc-s:" + k, p.get(k, PersistentDataType.STRING));
                else if (p.has(k, PersistentDataType.INTEGER)) f.put("pdc-i:" + k, p.get(k, PersistentDataType.INTEGER));
            }
        }
        return new Form(f);
    }
    private record Form(Map<String, Object> f) implements Serializable {
        @Serial private Object readResolve() {
            ItemStack i = new ItemStack(Material.valueOf((String) f.get("type")), (Integer) f.get("amount"));
            if (f.containsKey("max-stack")) i.setData(DataComponentTypes.MAX_STACK_SIZE, (Integer) f.get("max-stack"));
            if (f.containsKey("meta")) {
                ItemMeta m = switch ((String) f.get("meta")) { case "BookMeta" -> new BookMeta(); case "BundleMeta" -> new BundleMeta(); default -> new ItemMeta(); };
                if (f.containsKey("name")) m.displayName(MiniMessage.miniMessage().deserialize((String) f.get("name")));
                if (f.containsKey("lore")) m.lore(((List<?>) f.get("lore")).stream().map(s -> MiniMessage.miniMessage().deserialize((String) s)).toList());
                if (f.containsKey("model")) m.setCustomModelData((Integer) f.get("model"));
                f.forEach((k, v) -> {
                    if (k.startsWith("pdc-s:")) m.getPersistentDataContainer().set(NamespacedKey.fromString(k.substring(6)), PersistentDataType.STRING, (String) v);
                    if (k.startsWith("pdc-i:")) m.getPersistentDataContainer().set(NamespacedKey.fromString(k.substring(6)), PersistentDataType.INTEGER, (Integer) v);
                });
                i.meta = m;
            }
            return i;
        }
    }
}

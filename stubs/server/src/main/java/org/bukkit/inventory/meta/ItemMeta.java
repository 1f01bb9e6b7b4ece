// Stand-in for the game server's item meta: display name, lore, custom model data and persistent data.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import java.util.*;

public class ItemMeta implements Cloneable, PersistentDataHolder {
    private Component displayName; private List<Component> lore; private Integer customModelData;
    private PersistentDataContainer pdc = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public String getDisplayName() { return displayName == null ? "" : Server.toLegacy(displayName); }
    public void setDisplayName(String name) { displayName = name == null ? null : Server.legacy(name); }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    public List<String> getLore() { return lore == null ? null : lore.stream().map(Server::toLegacy).collect(java.util.stream.Collectors.toList()); }
    public void setLore(List<String> lines) { lore = lines == null ? null : lines.stream().map(Server::legacy).collect(java.util.stream.Collectors.toList()); }
    public boolean hasCustomModelData() { return customModelData != null; }
    /**
     * Without custom model data this gives 0; Bukkit's item meta throws IllegalStateException
     * here.
     */
    public int getCustomModelData() { return customModelData == null ? 0 : customModelData; }
    public void setCustomModelData(Integer data) { customModelData = data; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.pdc = new PersistentDataContainer();
            pdc.copyTo(m.pdc, true);
            return m;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData) && pdc.equals(m.pdc);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, customModelData); }
}

// Stand-in for the game server's player inventory: 36 storage slots (0-8 hot bar), boots..helmet (36-39), off hand (40).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import java.util.Arrays;

public class PlayerInventory extends Inventory {
    private final HumanEntity owner; private int held;

    public PlayerInventory(HumanEntity owner) { super(null, 41, Component.text("Inventory"), InventoryType.PLAYER); this.owner = owner; }
    @Override public HumanEntity getHolder() { return owner; }
    @Override protected int storageSize() { return 36; }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOfRange(items, 0, 36); }
    @Override public void setStorageContents(ItemStack[] c) {
        if (c.length > 36) throw new IllegalArgumentException("Invalid inventory size (" + c.length + "); expected 36 or less");
        for (int i = 0; i < 36; i++) setItem(i, i < c.length ? c[i] : null);
    }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }
    public void setArmorContents(ItemStack[] c) {
        if (c.length > 4) throw new IllegalArgumentException("Invalid inventory size (" + c.length + "); expected 4 or less");
        for (int i = 0; i < 4; i++) setItem(36 + i, i < c.length ? c[i] : null);
    }
    public ItemStack getItemInOffHand() { return orAir(items[40]); }
    public void setItemInOffHand(ItemStack i) { setItem(40, i); }
    public ItemStack getItemInMainHand() { return orAir(items[held]); }
    public void setItemInMainHand(ItemStack i) { setItem(held, i); }
    @Deprecated public ItemStack getItemInHand() { return getItemInMainHand(); }
    public int getHeldItemSlot() { return held; }
    /**
     * Only records the index in this stub; the server's player inventory also sends the new held
     * slot to the player's client.
     */
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }
    public ItemStack getItem(EquipmentSlot slot) {
        return switch (slot) { case HAND -> getItemInMainHand(); case OFF_HAND -> getItemInOffHand(); case FEET -> orAir(items[36]);
            case LEGS -> orAir(items[37]); case CHEST -> orAir(items[38]); case HEAD -> orAir(items[39]); };
    }
    private static ItemStack orAir(ItemStack i) { return i == null ? new ItemStack(Material.AIR, 0) : i; }
}

// Stand-in for the game server's human entity: inventory, the inventory it has open, item on cursor, game mode.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.*;
import java.util.UUID;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView crafting = new InventoryView(this, new Inventory(this, 5, net.kyori.adventure.text.Component.text("Crafting")), inventory);
    private InventoryView view; private ItemStack cursor; private GameMode gameMode = GameMode.SURVIVAL;

    public HumanEntity(EntityType type, UUID uuid, Location location) { super(type, uuid, location); }

    @Override public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }

    /** The open view: another inventory on top of this one's, or the own crafting view (5 slots, then this inventory) when none is open. */
    public InventoryView getOpenInventory() { return view != null ? view : crafting; }
    public InventoryView openInventory(Inventory top) {
        if (view != null) closeInventory();
        InventoryView v = new InventoryView(this, top, inventory);
        org.bukkit.event.inventory.InventoryOpenEvent e = new org.bukkit.event.inventory.InventoryOpenEvent(v);
        org.bukkit.Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return null;
        view = v;
        top.getViewers().add(this);
        shown(v);
        return v;
    }
    /** Hook for players to show what was opened. */
    protected void shown(InventoryView v) {}
    public void closeInventory() {
        InventoryView v = view;
        if (v == null) return;
        org.bukkit.Bukkit.getPluginManager().callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(v));
        view = null;
        v.getTopInventory().getViewers().remove(this);
    }
}

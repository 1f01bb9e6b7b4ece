// Stand-in for the skill engine's version-specific server access: client-only items and the item recharge bar.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VolatileCodeHandler {
    private final EntityHandler entityHandler = new EntityHandler();

    public EntityHandler getEntityHandler() { return entityHandler; }

    /** How far the player's attack has recharged (0..1); this server has no attack cooldown, so always full. */
    public float getItemRecharge(Player player) { return 1f; }

    public static class EntityHandler {
        private final Map<UUID, Map<Integer, ItemStack>> fakeItems = new ConcurrentHashMap<>();

        /** Shows an item in a hot-bar slot to that player only (printed and kept here; the real inventory is untouched). */
        public void sendPlayerFakeInventoryItem(AbstractPlayer player, ItemStack item, int slot) {
            BukkitAdapter.adapt(player).showItem("hotbar slot " + slot, item);
            fakeItems.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>()).put(slot, item == null ? new ItemStack(org.bukkit.Material.AIR) : item);
        }

        public ItemStack getFakeInventoryItem(AbstractPlayer player, int slot) { return fakeItems.getOrDefault(player.getUniqueId(), Map.of()).get(slot); }
    }
}

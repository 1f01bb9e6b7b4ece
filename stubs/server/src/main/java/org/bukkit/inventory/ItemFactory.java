// Stand-in for the game server's item factory: the meta kind of each material.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.*;

public class ItemFactory {
    public ItemMeta getItemMeta(Material m) {
        // Potions, heads and other materials get a plain ItemMeta here, where the server returns
        // their own meta kinds.
        return switch (m) { case AIR -> null; case WRITTEN_BOOK, WRITABLE_BOOK -> new BookMeta(); case BUNDLE -> new BundleMeta(); default -> new ItemMeta(); };
    }
}

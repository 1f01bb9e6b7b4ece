// Stand-in for the game server's materials: the ones the plug-in, its configs and menus name, plus common ones.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_LOG, OAK_PLANKS, OAK_DOOR, SAND, GLASS, GLASS_PANE,
    WHITE_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, RED_WOOL, LIME_WOOL, WHITE_WOOL,
    LIME_DYE, GRAY_DYE, RED_DYE, BARRIER, HOPPER, CHEST, FURNACE, BREWING_STAND, OAK_SIGN, OAK_WALL_SIGN,
    WHEAT, CARROTS, POTATOES, BEETROOTS, IRON_ORE, COAL_ORE, DIAMOND_ORE,
    ARROW, BOW, PAPER, BOOK, WRITABLE_BOOK, WRITTEN_BOOK, ENCHANTED_BOOK, BUNDLE, ENDER_PEARL, BUCKET, WATER_BUCKET, LAVA_BUCKET,
    PLAYER_HEAD, SKELETON_SKULL, ARMOR_STAND, NETHER_STAR, EMERALD, DIAMOND, GOLD_INGOT, IRON_INGOT, EXPERIENCE_BOTTLE,
    POTION, BREAD, APPLE, COOKED_BEEF, FISHING_ROD, COD, STICK, BLAZE_ROD, FEATHER, COMPASS, CLOCK, MAP, NAME_TAG,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, IRON_AXE, IRON_PICKAXE, SHIELD,
    LEATHER_HELMET, IRON_HELMET, GOLDEN_HELMET, DIAMOND_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS;

    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() {
        String n = name();
        if (n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_PICKAXE") || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE")
                || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS") || n.endsWith("BUCKET") || this == BOW || this == SHIELD
                || this == FISHING_ROD || this == POTION || this == WRITTEN_BOOK || this == WRITABLE_BOOK || this == ENCHANTED_BOOK || this == BUNDLE) return 1;
        return this == ENDER_PEARL || this == OAK_SIGN ? 16 : 64;
    }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    /** By name, ignoring case, "minecraft:" and spaces; null if unknown. */
    public static Material matchMaterial(String name) {
        // Hyphens become underscores and "minecraft:" is removed anywhere in the name here,
        // whereas the server drops non-word characters and strips only a leading "minecraft:".
        String n = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replaceAll("[ \\-]", "_");
        try { return valueOf(n); } catch (IllegalArgumentException e) { return null; }
    }
    public static Material getMaterial(String name) { try { return valueOf(name); } catch (IllegalArgumentException e) { return null; } }
}

// Stand-in for the game server's entity types.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, CREEPER, SPIDER, COW, PIG, SHEEP, CHICKEN, WOLF, VILLAGER, ARMOR_STAND, ITEM, ARROW, FIREBALL, UNKNOWN;
}

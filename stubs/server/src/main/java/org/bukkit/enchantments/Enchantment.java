// Stand-in for the game server's enchantment: a key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/**
 * Only a key here; the server's enchantment also has levels, targets and conflicts.
 */
public record Enchantment(NamespacedKey getKey) {}

/*
 * Loot distribution choices read from the Party.SharedLoot.Mode setting.
 */
package io.lumine.mythicrpg.social;

public enum LootDistributionMode {
    ROUND_ROBIN,
    SHARE
}

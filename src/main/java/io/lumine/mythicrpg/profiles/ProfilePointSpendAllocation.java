/*
 * Holds one talent's invested ranks and spent points within a talent tree.
 */
package io.lumine.mythicrpg.profiles;

public record ProfilePointSpendAllocation(
        String talentTreeId,
        String talentId,
        int investedRanks,
        int spentPoints
) {
}

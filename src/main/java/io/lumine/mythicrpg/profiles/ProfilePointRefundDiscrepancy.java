/*
 * Carries one point type's balance figures and a corrected flag; missingImmutablePoints is how far
 * available falls below immutable earned, never below 0.
 */
package io.lumine.mythicrpg.profiles;

public record ProfilePointRefundDiscrepancy(
        String pointTypeKey,
        int availablePoints,
        int immutableEarnedPoints,
        int totalEarnedPoints,
        int persistentEarnedPoints,
        int spentPoints,
        boolean corrected
) {

    public int missingImmutablePoints() {
        return Math.max(0, this.immutableEarnedPoints - this.availablePoints);
    }
}

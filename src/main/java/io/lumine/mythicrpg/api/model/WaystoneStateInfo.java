/*
 * Per-player waystone state: waystone id, state string, discovered flag and discovery time.
 */
package io.lumine.mythicrpg.api.model;

public record WaystoneStateInfo(
    String waystoneId,
    String state,
    boolean discovered,
    long discoveredAt
) {
}

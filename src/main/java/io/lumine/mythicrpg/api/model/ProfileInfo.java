/*
 * Identifies one profile together with its owner's id and name.
 */
package io.lumine.mythicrpg.api.model;

import java.util.UUID;

public record ProfileInfo(
    UUID profileId,
    UUID ownerId,
    String ownerName
) {
}

/*
 * Plain value carrying one friend's id, name and since timestamp.
 */
package io.lumine.mythicrpg.api.model;

import java.util.UUID;

public record FriendInfo(
    UUID friendId,
    String name,
    long since
) {
}

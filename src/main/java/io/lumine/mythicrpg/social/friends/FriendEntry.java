package io.lumine.mythicrpg.social.friends;

import java.util.UUID;

/** One row of a friend list: a friend's UUID, last-known name, and when the friendship began. */
public record FriendEntry(UUID friendId, String name, long since) {
}

/*
 * Holds one pending request from a sender to a target, with its absolute expiry time in epoch
 * milliseconds; FriendManager checks that expiry when looking up requests and removes expired ones
 * in its sweep.
 */
package io.lumine.mythicrpg.social.friends;

import java.util.UUID;

/** A pending friend request from {@link #senderId} to {@link #targetId}. */
public class FriendRequest {

    private final UUID senderId;
    private final String senderName;
    private final UUID targetId;
    private final long expiresAt;

    public FriendRequest(UUID senderId, String senderName, UUID targetId, long expiresAt) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.targetId = targetId;
        this.expiresAt = expiresAt;
    }

    /**
     * The comparison is strictly greater, so a request still counts as live at exactly expiresAt;
     * with expiresAt 1000 it expires only from 1001.
     */
    public boolean expired() {
        return System.currentTimeMillis() > this.expiresAt;
    }

    public UUID getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public UUID getTargetId() {
        return targetId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}

/*
 * Holds a pending party invitation: the party, the sender's id and name, the recipient, and an
 * absolute expiry time. All fields are fixed at construction, and expired compares the stored time
 * with the current clock.
 */
package io.lumine.mythicrpg.social.party;

import java.util.UUID;

/** A pending, time-limited invitation to join a party. */
public class PartyInvite {

    private final UUID partyId;
    private final UUID inviterId;
    private final String inviterName;
    private final UUID inviteeId;
    private final long expiresAt;

    public PartyInvite(UUID partyId, UUID inviterId, String inviterName, UUID inviteeId, long expiresAt) {
        this.partyId = partyId;
        this.inviterId = inviterId;
        this.inviterName = inviterName;
        this.inviteeId = inviteeId;
        this.expiresAt = expiresAt;
    }

    public boolean expired() {
        // Strict comparison in epoch milliseconds: at exactly expiresAt the invite still counts as
        // valid, and it expires one millisecond later.
        return System.currentTimeMillis() > expiresAt;
    }

    public UUID getPartyId() {
        return partyId;
    }

    public UUID getInviterId() {
        return inviterId;
    }

    public String getInviterName() {
        return inviterName;
    }

    public UUID getInviteeId() {
        return inviteeId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}

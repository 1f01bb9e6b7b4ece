package io.lumine.mythicrpg.social.party;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * A view of party membership by player UUID. Players with no party get empty, false or an empty
 * list, never null. Offline members are left out of getOnlineMembers.
 */
public interface PartyProvider {

    /**
     * Gets the party a profile belongs to.
     *
     * @param playerId the player's uuid
     * @return the profile's party, empty if they don't have one
     */
    Optional<Party> getParty(UUID playerId);

    /**
     * Checks if a profile is in a party.
     * @param playerId the profile's uuid
     * @return true if they are
     */
    boolean isInParty(UUID playerId);

    /**
     * Gets all online members of a player's party (including the player themselves if in one).
     * @param playerId the player's uuid
     * @return the online members of their party (or an empty list)
     */
    List<Player> getOnlineMembers(UUID playerId);

    /**
     * Checks if a profile has party chat toggled on.
     * @param playerId the profile's uuid
     * @return true if their chat messages go to party members
     */
    boolean isPartyChatEnabled(UUID playerId);
}

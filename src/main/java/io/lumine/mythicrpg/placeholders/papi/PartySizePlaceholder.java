/*
 * Returns the member count of the player's party as text, using "0" both for a player in no party
 * and for a null or offline player, so callers get a number in each of these cases.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.social.party.Party;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "party_size")
public class PartySizePlaceholder extends PAPIPlaceholder<MythicRPG> {

    public PartySizePlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (player == null || player.getPlayer() == null) return "0";

        return String.valueOf(MythicRPG.inst().getPartyProvider().getParty(player.getUniqueId())
                .map(Party::size)
                .orElse(0));
    }
}

/*
 * Reports whether the online player leads the party that the party provider returns for their
 * UUID, as "true" or "false". A null or offline player and a player in no party all give "false"
 * rather than an empty string.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "party_isleader")
public class PartyIsLeaderPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public PartyIsLeaderPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (player == null || player.getPlayer() == null) return "false";

        return MythicRPG.inst().getPartyProvider().getParty(player.getUniqueId())
                .map(party -> party.isLeader(player.getUniqueId()) ? "true" : "false")
                .orElse("false");
    }
}

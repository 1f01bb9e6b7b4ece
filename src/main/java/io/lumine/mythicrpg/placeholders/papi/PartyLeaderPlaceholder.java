/*
 * Looks up the player's party by UUID and returns the name the party itself gives for its leader's
 * id, or an empty string when the player is null, offline or in no party.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "party_leader")
public class PartyLeaderPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public PartyLeaderPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (player == null || player.getPlayer() == null) return "";

        return MythicRPG.inst().getPartyProvider().getParty(player.getUniqueId())
                .map(party -> party.getName(party.getLeaderId()))
                .orElse("");
    }
}

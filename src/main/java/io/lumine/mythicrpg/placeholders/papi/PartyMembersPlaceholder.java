/*
 * Lists member names of the player's party: with no argument they are joined with ", ", and with a
 * numeric argument one name is picked by 1-based index. An offline player, no party or an
 * out-of-range index gives an empty string; a non-numeric argument gives a bracketed marker.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.social.party.Party;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "party_members")
public class PartyMembersPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public PartyMembersPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (player == null || player.getPlayer() == null) return "";

        Optional<Party> maybeParty = MythicRPG.inst().getPartyProvider().getParty(player.getUniqueId());
        if (maybeParty.isEmpty()) return "";

        List<String> names = maybeParty.get().getMemberNames();

        if (args == null || args.length == 0) {
            return String.join(", ", names);
        }

        OptionalInt maybeIndex = Numbers.parseInteger(args[0]);
        if (maybeIndex.isEmpty()) return "[Invalid Placeholder]";

        int index = maybeIndex.getAsInt();

        // Indexing is 1-based
        if (index < 1 || index > names.size()) return "";

        // With three members, index 1 reads element 0 and index 3 reads element 2; index 0 or 4
        // was already turned away above.
        return names.get(index - 1);
    }
}

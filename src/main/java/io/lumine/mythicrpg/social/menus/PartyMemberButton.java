/*
 * Shows one party member as a button in the party menu. Its placeholders come from the viewing
 * context: "online" and "offline" from whether the member is connected, and "promotable" is true
 * only when the viewer leads the party and the member is someone else. A click repeats that check
 * against the clicker's current party, asks the party manager to promote the member by name, then
 * reopens the party menu.
 */
package io.lumine.mythicrpg.social.menus;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.social.party.Party;
import io.lumine.mythicrpg.social.party.PartyManager;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;

public class PartyMemberButton implements MenuData<PartyMenuContext> {

    private final UUID memberId;
    private final Icon<PartyMenuContext> icon;

    public PartyMemberButton(Party party, UUID memberId, String name,
                             MenuEntryTemplate<PartyMenuContext> template) {
        this.memberId = memberId;
        this.icon = template.create(context -> {
                    // Looked up inside the placeholder function rather than stored, so it reflects
                    // the member's presence whenever that function is called.
                    boolean online = Bukkit.getPlayer(memberId) != null;
                    // String.valueOf turns a null name into "null", because Map.of rejects null
                    // values.
                    return Map.of("name", String.valueOf(name),
                            "online", online,
                            "offline", !online,
                            "promotable", context != null && party.isLeader(context.getPlayer().getUniqueId())
                                    && !memberId.equals(context.getPlayer().getUniqueId()));
                })
                .click((context, player) -> {
                    PartyManager parties = MythicRPG.inst().getPartyManager();
                    // Re-reads the clicker's own party instead of the captured one, so leaving or
                    // losing leadership since the menu opened blocks the promotion. A leader
                    // clicking their own button is also ignored.
                    Party current = parties.getParty(player.getUniqueId()).orElse(null);
                    if (current == null || !current.isLeader(player.getUniqueId())
                            || memberId.equals(player.getUniqueId())) {
                        return;
                    }
                    parties.promote(player, name);
                    MythicRPG.inst().getMenuManager().openPartyMenu(player);
                })
                .build();
    }

    public UUID getMemberId() {
        return memberId;
    }

    public Icon<PartyMenuContext> getIcon() {
        return icon;
    }
}

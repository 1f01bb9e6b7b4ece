/*
 * Builds the party menu from "menus/party.yml". build loads the LEADER and MEMBER entry templates
 * and wires the BACK and LEAVE icons. open looks up the viewer's party and adds one
 * PartyMemberButton per member, using the leader template for the leader. open relies on build
 * having run first, because both templates are set only there.
 */
package io.lumine.mythicrpg.social.menus;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.core.constants.UIEffects;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.menus.MenuManager;
import io.lumine.mythicrpg.menus.RPGMenu;
import io.lumine.mythicrpg.social.party.Party;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PartyMenu extends RPGMenu<PartyMenuContext> {

    private MenuEntryTemplate<PartyMenuContext> leaderTemplate;
    private MenuEntryTemplate<PartyMenuContext> memberTemplate;

    public PartyMenu(MythicRPG plugin, MenuManager manager) {
        super(plugin, manager, "menus/party.yml");
    }

    public void open(Player player) {
        open(player, new PartyMenuContext(player));
    }

    @Override
    public void open(Player player, PartyMenuContext context) {
        Party party = getPlugin().getPartyManager().getParty(player.getUniqueId()).orElse(null);
        // A player who is in no party gets the PARTY_NOT_IN message instead of an empty menu.
        if (party == null) {
            RPGLang.send(player, RPGLang.LangKey.PARTY_NOT_IN);
            return;
        }
        List<PartyMemberButton> data = Lists.newArrayList();
        // getMemberIds returns a copy in the party's insertion order, so buttons follow join order
        // and the loop is unaffected by concurrent membership changes.
        for (UUID memberId : party.getMemberIds()) {
            MenuEntryTemplate<PartyMenuContext> template =
                    party.isLeader(memberId) ? leaderTemplate : memberTemplate;
            // party.getName may be null for an unnamed member, which PartyMemberButton turns into
            // the text "null".
            data.add(new PartyMemberButton(party, memberId, party.getName(memberId), template));
        }
        open(player, context, data);
    }

    public EditableMenuBuilder<PartyMenuContext> build(EditableMenuBuilder<PartyMenuContext> builder) {
        builder = addExtraButtons(builder);
        this.leaderTemplate = getEntryTemplate(builder, "LEADER");
        this.memberTemplate = getEntryTemplate(builder, "MEMBER");
        builder.getIcon("BACK").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            player.closeInventory();
        }));
        // LEAVE closes the inventory before calling leaveParty, so the party menu is no longer
        // showing once the player is out of the party.
        builder.getIcon("LEAVE").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            player.closeInventory();
            getPlugin().getPartyManager().leaveParty(player);
        }));
        return builder;
    }
}

/*
 * Builds the friends menu from "menus/friends.yml". build takes the FRIEND_ONLINE and
 * FRIEND_OFFLINE entry templates from the builder and wires the BACK icon. open turns each of the
 * player's friend entries into a FriendButton and hands the sorted list to the base menu. open
 * relies on build having run first, because both template fields are set only there.
 */
package io.lumine.mythicrpg.social.menus;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.core.constants.UIEffects;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.menus.MenuManager;
import io.lumine.mythicrpg.menus.RPGMenu;
import io.lumine.mythicrpg.social.friends.FriendEntry;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FriendsMenu extends RPGMenu<FriendsMenuContext> {

    private MenuEntryTemplate<FriendsMenuContext> onlineTemplate;
    private MenuEntryTemplate<FriendsMenuContext> offlineTemplate;

    public FriendsMenu(MythicRPG plugin, MenuManager manager) {
        super(plugin, manager, "menus/friends.yml");
    }

    public void open(Player player) {
        open(player, new FriendsMenuContext(player));
    }

    @Override
    public void open(Player player, FriendsMenuContext context) {
        List<FriendButton> data = Lists.newArrayList();
        for (FriendEntry entry : getPlugin().getFriendManager().getFriends(player.getUniqueId())) {
            // Online status is checked once, when the menu opens, so a friend who logs in or out
            // keeps the old icon until the menu is reopened.
            MenuEntryTemplate<FriendsMenuContext> template =
                    Bukkit.getPlayer(entry.friendId()) != null ? onlineTemplate : offlineTemplate;
            data.add(new FriendButton(entry, template));
        }
        // Sorts by name ignoring case, with a null name treated as empty so it sorts first; for
        // example "bob", null, "Alice" becomes null, "Alice", "bob".
        data.sort((a, b) -> {
            String aName = a.getEntry().name() == null ? "" : a.getEntry().name();
            String bName = b.getEntry().name() == null ? "" : b.getEntry().name();
            return aName.compareToIgnoreCase(bName);
        });
        open(player, context, data);
    }

    public EditableMenuBuilder<FriendsMenuContext> build(EditableMenuBuilder<FriendsMenuContext> builder) {
        builder = addExtraButtons(builder);
        this.onlineTemplate = getEntryTemplate(builder, "FRIEND_ONLINE");
        this.offlineTemplate = getEntryTemplate(builder, "FRIEND_OFFLINE");
        // BACK only plays the click sound and closes the inventory; it opens no other menu.
        builder.getIcon("BACK").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            player.closeInventory();
        }));
        return builder;
    }
}

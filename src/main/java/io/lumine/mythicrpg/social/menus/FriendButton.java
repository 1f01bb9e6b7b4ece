/*
 * Wraps one friend entry as a menu button: the icon comes from the given template with a "name"
 * placeholder. Clicking asks the friend manager to remove that friend by name, then reopens the
 * friends menu so the list is rebuilt.
 */
package io.lumine.mythicrpg.social.menus;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.social.friends.FriendEntry;

import java.util.Map;

public class FriendButton implements MenuData<FriendsMenuContext> {

    private final FriendEntry entry;
    private final Icon<FriendsMenuContext> icon;

    public FriendButton(FriendEntry entry, MenuEntryTemplate<FriendsMenuContext> template) {
        this.entry = entry;
        this.icon = template.create(context -> Map.of("name",
                        entry.name() == null ? "Unknown" : entry.name()))
                .click((context, player) -> {
                    // A null name can't identify the friend to remove, so the click does nothing,
                    // even though the icon still shows "Unknown".
                    if (entry.name() == null) return;
                    MythicRPG.inst().getFriendManager().removeFriend(player, entry.name());
                    MythicRPG.inst().getMenuManager().openFriendsMenu(player);
                })
                .build();
    }

    public FriendEntry getEntry() {
        return entry;
    }

    public Icon<FriendsMenuContext> getIcon() {
        return icon;
    }
}

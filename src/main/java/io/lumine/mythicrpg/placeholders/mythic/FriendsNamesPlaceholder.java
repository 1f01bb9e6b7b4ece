/*
 * Lists the names of the scoped player's friends, as held by the plugin's friend manager, joined
 * with ", ". The names come out in the order getFriends returns its entries.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.social.friends.FriendEntry;

import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "friends.names")
public class FriendsNamesPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public FriendsNamesPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Nullable
    @Override
    public String applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // Non-players give null rather than an empty list.
        if (entity == null || !entity.isPlayer()) return null;

        // A player with no friends gets an empty string, because joining an empty stream produces
        // no characters.
        return MythicRPG.inst().getFriendManager().getFriends(entity.getUniqueId()).stream()
                .map(FriendEntry::name)
                .collect(Collectors.joining(", "));
    }
}

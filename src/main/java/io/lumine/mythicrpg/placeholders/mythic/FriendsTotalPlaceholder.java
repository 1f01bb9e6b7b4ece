/*
 * Counts all of the scoped player's friends, online or not, as held by the plugin's friend
 * manager. The count is returned through the numeric placeholder path, so the base class's number
 * formatting applies.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "friends.total")
public class FriendsTotalPlaceholder extends NumericEntityScopedPlaceholder {

    public FriendsTotalPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Nullable
    @Override
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // Non-players count as 0 rather than null, so the result stays numeric whatever entity is
        // in scope.
        if (entity == null || !entity.isPlayer()) return 0;
        return MythicRPG.inst().getFriendManager().getFriendCount(entity.getUniqueId());
    }
}

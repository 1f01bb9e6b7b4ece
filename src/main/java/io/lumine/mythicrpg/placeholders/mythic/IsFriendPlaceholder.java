/*
 * Yields 1 when the skill's caster and the scoped entity are both players and the friend manager
 * reports them as friends, otherwise 0. The caster is read from the placeholder metadata and the
 * other player from the entity scope, so the placeholder compares two different sources.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "isfriend")
public class IsFriendPlaceholder extends NumericEntityScopedPlaceholder {

    public IsFriendPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity scoped = getEntity.get(placeholderContext);
        if (scoped == null || !scoped.isPlayer()) return 0;

        // The caster is only available through skill metadata. Without it there is no second
        // player to compare with, so the result is 0.
        PlaceholderMeta meta = placeholderContext.meta();
        if (meta == null || meta.getCaster() == null) return 0;

        AbstractEntity casterEntity = meta.getCaster().getEntity();
        if (casterEntity == null || !casterEntity.isPlayer()) return 0;

        // The caster's UUID is passed first and the scoped player's UUID second. If the caster is
        // scoped to themselves, the answer depends on how areFriends treats equal ids.
        return MythicRPG.inst().getFriendManager().areFriends(casterEntity.getUniqueId(), scoped.getUniqueId()) ? 1 : 0;
    }
}

/*
 * Yields 1 if the scoped player is the leader of their party according to the party provider, and
 * 0 otherwise. Being outside a party, or not being a player, also gives 0, so the result is always
 * a number that numeric checks can use.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "party.isleader")
public class PartyIsLeaderPlaceholder extends NumericEntityScopedPlaceholder {

    public PartyIsLeaderPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Nullable
    @Override
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        if (entity == null || !entity.isPlayer()) return 0;

        // The provider looks up the party by player UUID. With no party, orElse(0) answers the
        // same as for an ordinary member.
        return MythicRPG.inst().getPartyProvider().getParty(entity.getUniqueId())
                .map(party -> party.isLeader(entity.getUniqueId()) ? 1 : 0)
                .orElse(0);
    }
}

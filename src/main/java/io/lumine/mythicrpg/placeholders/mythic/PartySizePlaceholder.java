/*
 * Reports how many members the scoped player's party has, looked up through the party provider by
 * UUID. The result goes through the numeric placeholder path, so it can be formatted or compared
 * like any number.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.social.party.Party;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "party.size")
public class PartySizePlaceholder extends NumericEntityScopedPlaceholder {

    public PartySizePlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Nullable
    @Override
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // Non-players count as 0 rather than null, so the result is always a number.
        if (entity == null || !entity.isPlayer()) return 0;

        // A player outside any party gives 0 through orElse. Otherwise the result is whatever
        // Party.size reports.
        return MythicRPG.inst().getPartyProvider().getParty(entity.getUniqueId())
                .map(Party::size)
                .orElse(0);
    }
}

/*
 * Lists the member names of the scoped player's party, as found through the party provider, joined
 * with ", ". The names keep the order in which getMemberNames returns them.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "party.members")
public class PartyMembersPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public PartyMembersPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Nullable
    @Override
    public String applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // Non-players give null, which callers can tell apart from a player with no party.
        if (entity == null || !entity.isPlayer()) return null;

        // A player outside any party gets an empty string rather than null. For a party of Ann and
        // Bo, the result is "Ann, Bo".
        return MythicRPG.inst().getPartyProvider().getParty(entity.getUniqueId())
                .map(party -> String.join(", ", party.getMemberNames()))
                .orElse("");
    }
}

/*
 * Returns the name of the leader of the scoped player's party. The party provider finds the party,
 * and the party itself turns its leader id into a name through getName.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "party.leader")
public class PartyLeaderPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public PartyLeaderPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Nullable
    @Override
    public String applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        if (entity == null || !entity.isPlayer()) return null;

        // A player outside any party gets null here, unlike party.members, which gives an empty
        // string in the same case.
        return MythicRPG.inst().getPartyProvider().getParty(entity.getUniqueId())
                .map(party -> party.getName(party.getLeaderId()))
                .orElse(null);
    }
}

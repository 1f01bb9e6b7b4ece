/*
 * Resolves the checked entity to a player, looks up that player's party and asks the party whether
 * the player leads it.
 */
package io.lumine.mythicrpg.social.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.social.SocialResolver;

import org.bukkit.entity.Player;

/**
 * Gates a skill on the supplied entity being the leader of their party.
 */
@MythicCondition(name = "isPartyLeader", aliases = {"partyLeader"},
        description = "Whether the entity is the leader of their party")
public class IsPartyLeaderCondition extends SorceryCondition implements IEntityCondition {

    public IsPartyLeaderCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
    }

    @Override
    public boolean check(AbstractEntity target) {
        Player player = SocialResolver.asPlayer(target);
        // Non-player entities fail at once, with no party lookup.
        if (player == null) {
            return false;
        }
        // A player with no party gives an empty Optional, which maps to false. Only a player who
        // both has a party and is its leader passes.
        return getRPG().getPartyProvider().getParty(player.getUniqueId())
                .map(party -> party.isLeader(player.getUniqueId()))
                .orElse(false);
    }
}

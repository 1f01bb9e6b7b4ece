/*
 * Compares two entities and passes only when both resolve to Bukkit players and the friend manager
 * reports them as friends. If either side is not a player, the check ends with false before the
 * friend manager is asked.
 */
package io.lumine.mythicrpg.social.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.social.SocialResolver;

import org.bukkit.entity.Player;

/**
 * Gates a skill on the target being one of the caster's friends, as tracked
 * by {@link io.lumine.mythicrpg.social.FriendManager}.
 * <pre>{@code
 * - skill{s=BlessAlly}
 *   conditions: [isFriend]
 *   targeters: [nearbyPlayers{r=8}]
 * }</pre>
 *
 * @see IsPartyMemberCondition
 */
@MythicCondition(name = "isFriend", aliases = {"friend"},
        description = "Whether the target is a friend of the caster")
public class IsFriendCondition extends SorceryCondition implements IEntityComparisonCondition {

    public IsFriendCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
    }

    @Override
    public boolean check(AbstractEntity caster, AbstractEntity target) {
        // Both sides are resolved before anything else, so a null caster or target entity simply
        // yields a null player.
        Player casterPlayer = SocialResolver.asPlayer(caster);
        Player targetPlayer = SocialResolver.asPlayer(target);
        // Friendship is looked up by the two UUIDs in caster-then-target order. When a caster is
        // checked against itself, the same UUID goes to areFriends twice, so the result then rests
        // on the friend manager.
        return casterPlayer != null && targetPlayer != null
                && getRPG().getFriendManager().areFriends(casterPlayer.getUniqueId(), targetPlayer.getUniqueId());
    }
}

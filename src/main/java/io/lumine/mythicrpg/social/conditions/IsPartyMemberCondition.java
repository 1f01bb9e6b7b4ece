package io.lumine.mythicrpg.social.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.social.SocialResolver;
import io.lumine.mythicrpg.social.party.Party;

import org.bukkit.entity.Player;

/**
 * Gates a skill on the target sharing a party with the caster.
 *
 * <p>Distinct from {@link InPartyCondition}, which only checks the target's own
 * membership — this is the comparison form, e.g. for "only buff party"
 * skills.</p>
 */
@MythicCondition(name = "isPartyMember", aliases = {"sameParty"},
        description = "Whether the target shares a party with the caster")
public class IsPartyMemberCondition extends SorceryCondition implements IEntityComparisonCondition {

    public IsPartyMemberCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
    }

    @Override
    public boolean check(AbstractEntity caster, AbstractEntity target) {
        Player casterPlayer = SocialResolver.asPlayer(caster);
        Player targetPlayer = SocialResolver.asPlayer(target);
        // A non-player on either side fails the check.
        if (casterPlayer == null || targetPlayer == null) {
            return false;
        }
        // Only the caster's party is looked up. A caster targeting itself passes whenever it is in
        // any party.
        Party party = getRPG().getPartyProvider().getParty(casterPlayer.getUniqueId()).orElse(null);
        return party != null && party.isMember(targetPlayer.getUniqueId());
    }
}

/*
 * Passes only when the checked entity resolves to a Bukkit player whom the party provider reports
 * as being in a party.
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
 * Gates a skill on whether the target is a player currently in a party.
 */
@MythicCondition(name = "inParty", aliases = {"isInParty"},
        description = "Whether the entity is currently in a party")
public class InPartyCondition extends SorceryCondition implements IEntityCondition {

    // The loader is not read, because this condition takes no options.
    public InPartyCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
    }

    @Override
    public boolean check(AbstractEntity target) {
        Player player = SocialResolver.asPlayer(target);
        // Because of the null short-circuit, non-player targets such as mobs fail without any
        // party lookup.
        return player != null && getRPG().getPartyProvider().isInParty(player.getUniqueId());
    }
}

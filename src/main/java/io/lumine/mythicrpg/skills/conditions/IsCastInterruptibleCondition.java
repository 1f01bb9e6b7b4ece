/*
 * Matches a player who has an active spell cast whose options mark it as interruptible, with the
 * cast looked up through the casting manager's spell cast manager.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryCondition;

import org.bukkit.entity.Player;

@MythicCondition(
        name = "isCastInterruptible",
        aliases = "castInterruptible",
        description = "Matches if the target player's active spell cast can be interrupted"
)
public class IsCastInterruptibleCondition extends SorceryCondition implements IEntityCondition {

    public IsCastInterruptibleCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) return false;
        // The spell cast manager is queried with the Bukkit player, so the adapter is unwrapped
        // first.
        Player player = (Player) entity.asPlayer().getBukkitEntity();
        // An absent cast maps to false, so a player who is not casting never matches.
        return this.getRPG().getProfileManager().getCastingManager().getSpellCastManager()
                .getActiveCast(player)
                .map(cast -> cast.getOptions().isInterruptible())
                .orElse(false);
    }
}

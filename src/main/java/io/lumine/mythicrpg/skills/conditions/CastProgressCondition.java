/*
 * Provides a skill condition that passes while the target player has an active spell cast whose
 * progress, a value from 0 to 1, falls in a configured range. The range is parsed once at load;
 * with no active cast the check returns false.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryCondition;

import org.bukkit.entity.Player;

@MythicCondition(name = "castProgress", aliases = "spellCastProgress",
        description = "Matches the target player's active spell cast progress from 0 to 1")
public class CastProgressCondition extends SorceryCondition implements IEntityCondition {

    private final RangedDouble progress;

    public CastProgressCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // Taken from progress, amount or a, else the inline argument; for example 0.5to1 matches
        // the second half of a cast.
        this.progress = new RangedDouble(mlc.getString(new String[]{"progress", "amount", "a"}, loader.getArgument()));
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) {
            return false;
        }

        // The Bukkit player is needed because the spell cast manager keys active casts by it.
        Player player = (Player) entity.asPlayer().getBukkitEntity();
        return getRPG().getProfileManager().getCastingManager().getSpellCastManager()
                .getActiveCast(player)
                .map(cast -> this.progress.equals(cast.getProgress()))
                .orElse(false);
    }
}

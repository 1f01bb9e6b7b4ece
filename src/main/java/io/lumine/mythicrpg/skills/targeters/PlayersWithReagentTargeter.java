/*
 * Collects every online player that PlayerReagentFilter accepts, as the target list for a skill.
 * The constructor reads the reagent name and an optional amount range once from the targeter's
 * line config. Each getEntities call then scans the current online players and tests each one
 * against those stored values. Results go into a HashSet, so no order is kept.
 */
package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(name = "playersWithReagent", aliases = {"PWR", "playersWithResource"}, description = "Targets all online players whose reagent value matches the given amount")
public class PlayersWithReagentTargeter implements IEntityTargeter {

    private final String reagent;
    private final RangedInt amount;

    public PlayersWithReagentTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();
        // Reagent is null when none of the three keys is set, and there is no early return for
        // that case as in the spell targeter, so null reaches the filter.
        this.reagent = mlc.getString(new String[]{"reagent", "resource", "res"}, null);
        String amountArg = mlc.getString(new String[]{"amount", "a"}, null);
        // A missing or blank amount is stored as null instead of being parsed, and that null is
        // handed to the filter as is.
        this.amount = amountArg == null || amountArg.isBlank() ? null : new RangedInt(amountArg);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        HashSet<AbstractEntity> targets = new HashSet<>();
        for (AbstractPlayer player : MythicBukkit.inst().getBootstrap().getOnlinePlayers()) {
            if (PlayerReagentFilter.matches(player, this.reagent, this.amount)) {
                targets.add(player);
            }
        }
        return targets;
    }
}

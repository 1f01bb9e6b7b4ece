/*
 * Collects the online players that PlayerTalentFilter accepts for a tree id, a talent id and an
 * optional points range, as skill targets. The three options are parsed once when the targeter
 * loads. Each call tests every currently online player against them. Matches go into an unordered
 * HashSet.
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

@MythicTargeter(name = "playersWithTalent", aliases = {"PWT"}, description = "Targets all online players with the given talent invested")
public class PlayersWithTalentTargeter implements IEntityTargeter {

    private final String treeId;
    private final String talentId;
    private final RangedInt points;

    public PlayersWithTalentTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();
        this.treeId = mlc.getString(new String[]{"tree", "t"}, null);
        // Talent is read only from the key "talent" and has no short alias, unlike tree and
        // points.
        this.talentId = mlc.getString(new String[]{"talent"}, null);
        String pointsArg = mlc.getString(new String[]{"points", "p"}, null);
        // Blank or absent points become null instead of a parsed range, and that null is passed to
        // the filter.
        this.points = pointsArg == null || pointsArg.isBlank() ? null : new RangedInt(pointsArg);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        HashSet<AbstractEntity> targets = new HashSet<>();
        // Null tree or talent ids are not checked here; they reach PlayerTalentFilter along with
        // points.
        for (AbstractPlayer player : MythicBukkit.inst().getBootstrap().getOnlinePlayers()) {
            if (PlayerTalentFilter.matches(player, this.treeId, this.talentId, this.points)) {
                targets.add(player);
            }
        }
        return targets;
    }
}

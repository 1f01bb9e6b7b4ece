/*
 * Targets players in the caster's world within a radius who have points in a talent, found by tree
 * and talent id. The points range is optional. The ids and range are read at load, and the radius
 * is evaluated on each cast. Missing ids are checked per player by PlayerTalentFilter, so nearby
 * players are still scanned but every one is rejected.
 */
package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(name = "playersInRadiusWithTalent", aliases = { "PIRWT" },
        description = "Targets nearby players with the given talent invested")
public class PlayersInRadiusWithTalentTargeter implements IEntityTargeter {

    private final PlaceholderDouble radius;
    private final String treeId;
    private final String talentId;
    private final RangedInt points;

    public PlayersInRadiusWithTalentTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();
        this.radius = PlaceholderDouble.of(mlc.getString(new String[] { "radius", "r" }, "5"));
        this.treeId = mlc.getString(new String[] { "tree", "t" }, null);
        // Unlike the other arguments, the talent id has no short alias.
        this.talentId = mlc.getString(new String[] { "talent" }, null);

        String pointsArg = mlc.getString(new String[] { "points", "p" }, null);
        // Without a points range, PlayerTalentFilter accepts any investment above zero.
        this.points = pointsArg != null && !pointsArg.isBlank() ? new RangedInt(pointsArg) : null;
    }

    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        Collection<AbstractEntity> targets = new HashSet<>();

        SkillCaster caster = data.getCaster();
        AbstractLocation origin = caster.getEntity().getLocation();
        AbstractWorld world = caster.getEntity().getWorld();
        // Squared for comparison with distanceSquared; a radius of 5 admits players with
        // distanceSquared up to 25.
        double radiusSq = this.radius.get(data);
        radiusSq = radiusSq * radiusSq;

        for (AbstractPlayer player : world.getPlayers()) {
            if (!player.getWorld().equals(world)) {
                continue;
            }
            if (origin.distanceSquared(player.getLocation()) > radiusSq) {
                continue;
            }
            // The talent is looked up through the talent manager for each player within range.
            if (!PlayerTalentFilter.matches(player, this.treeId, this.talentId, this.points)) {
                continue;
            }
            targets.add(player);
        }
        return targets;
    }
}

/*
 * Targets players in the caster's world within a radius whose amount of a named reagent falls in a
 * configured range. The radius is evaluated once per cast. The reagent name and the range are
 * validated inside PlayerReagentFilter, so a missing argument still scans nearby players but
 * rejects each one.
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

@MythicTargeter(name = "playersInRadiusWithReagent", aliases = { "PIRWR", "playersInRadiusWithResource" },
        description = "Targets nearby players whose reagent value matches the given amount")
public class PlayersInRadiusWithReagentTargeter implements IEntityTargeter {

    private final PlaceholderDouble radius;
    private final String reagent;
    private final RangedInt amount;

    public PlayersInRadiusWithReagentTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();
        // Only the key radius is read here; r is not an alias for this targeter. The default is 5
        // blocks.
        this.radius = PlaceholderDouble.of(mlc.getString(new String[] { "radius" }, "5"));
        this.reagent = mlc.getString(new String[] { "reagent", "resource", "res" }, null);

        String amountArg = mlc.getString(new String[] { "amount", "a" }, null);
        // A missing or blank amount leaves the range null, and PlayerReagentFilter then rejects
        // every player.
        this.amount = amountArg != null && !amountArg.isBlank() ? new RangedInt(amountArg) : null;
    }

    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        Collection<AbstractEntity> targets = new HashSet<>();

        SkillCaster caster = data.getCaster();
        AbstractLocation origin = caster.getEntity().getLocation();
        AbstractWorld world = caster.getEntity().getWorld();
        // Squared for comparison with distanceSquared: radius 5 becomes 25.
        double radiusSq = this.radius.get(data);
        radiusSq = radiusSq * radiusSq;

        for (AbstractPlayer player : world.getPlayers()) {
            if (!player.getWorld().equals(world)) {
                continue;
            }
            if (origin.distanceSquared(player.getLocation()) > radiusSq) {
                continue;
            }
            // The reagent is resolved by name for each player within range.
            if (!PlayerReagentFilter.matches(player, this.reagent, this.amount)) {
                continue;
            }
            targets.add(player);
        }
        return targets;
    }
}

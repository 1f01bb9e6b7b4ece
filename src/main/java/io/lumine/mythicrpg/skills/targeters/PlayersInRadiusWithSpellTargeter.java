/*
 * Targets players in the caster's world within a radius who have learned a given spell. A level
 * range can optionally narrow the match. The spell id and optional range are parsed at load, and
 * the radius is evaluated on each cast.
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

@MythicTargeter(name = "playersInRadiusWithSpell", aliases = { "PIRWS" },
        description = "Targets nearby players who have learned the given spell")
public class PlayersInRadiusWithSpellTargeter implements IEntityTargeter {

    private final PlaceholderDouble radius;
    private final String spellId;
    private final RangedInt level;

    public PlayersInRadiusWithSpellTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();
        this.radius = PlaceholderDouble.of(mlc.getString(new String[] { "radius", "r" }, "5"));
        // Left null when no spell is given, which makes every cast return an empty result.
        this.spellId = mlc.getString(new String[] { "spell", "id", "s" }, null);

        String levelArg = mlc.getString(new String[] { "level", "l" }, null);
        // Without a level range, any learned level matches.
        this.level = levelArg != null && !levelArg.isBlank() ? new RangedInt(levelArg) : null;
    }

    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        Collection<AbstractEntity> targets = new HashSet<>();

        // The method returns before touching the caster, so a missing spell id costs no scan.
        if (this.spellId == null || this.spellId.isBlank()) {
            return targets;
        }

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
            // A player who has not learned the spell is rejected before any level check.
            if (!PlayerSpellFilter.matches(player, this.spellId, this.level)) {
                continue;
            }
            targets.add(player);
        }
        return targets;
    }
}

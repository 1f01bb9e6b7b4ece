/*
 * Targets players in the caster's world who are within a radius and hold one of the configured
 * archetypes. The radius is a placeholder, evaluated on each cast; the archetype list is parsed
 * once at load, as in the non-radius variant. Players are screened by distance first and by
 * archetype last.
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
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@MythicTargeter(name = "playersInRadiusByArchetype", aliases = { "PIRBA", "playersInRadiusByClass" },
        description = "Targets nearby players holding one of the listed archetypes")
public class PlayersInRadiusByArchetypeTargeter implements IEntityTargeter {

    private final PlaceholderDouble radius;
    private final Set<String> archetypeIds;
    private final String group;

    public PlayersInRadiusByArchetypeTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();
        // Defaults to 5 blocks when neither radius nor r is set.
        this.radius = PlaceholderDouble.of(mlc.getString(new String[] { "radius", "r" }, "5"));
        String raw = mlc.getString(new String[] { "archetype", "archetypes", "type", "types",
                "a", "class", "classes", "c" }, "");
        this.archetypeIds = new HashSet<>();
        if (raw != null) {
            for (String entry : raw.split(",")) {
                String trimmed = entry.trim();
                if (!trimmed.isEmpty()) {
                    this.archetypeIds.add(trimmed.toUpperCase(Locale.ROOT));
                }
            }
        }
        this.group = mlc.getString(new String[] { "group", "g" }, null);
    }

    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        Collection<AbstractEntity> targets = new HashSet<>();

        // An empty archetype set skips the caster lookup and the player scan entirely.
        if (this.archetypeIds.isEmpty()) {
            return targets;
        }

        SkillCaster caster = data.getCaster();
        AbstractLocation origin = caster.getEntity().getLocation();
        AbstractWorld world = caster.getEntity().getWorld();
        // The radius is squared so it can be compared with distanceSquared, which avoids a square
        // root. For example, radius 5 gives 25, so a player offset by (3, 4) at distanceSquared 25
        // is included, while one at 26 is not. Squaring also makes a negative radius act like its
        // absolute value.
        double radiusSq = this.radius.get(data);
        radiusSq = radiusSq * radiusSq;

        // Only players in the caster's world are scanned; the world check below skips any player
        // whose world does not equal it.
        for (AbstractPlayer player : world.getPlayers()) {
            if (!player.getWorld().equals(world)) {
                continue;
            }
            if (origin.distanceSquared(player.getLocation()) > radiusSq) {
                continue;
            }
            // The profile lookup runs last, so players outside the radius never reach it.
            if (!PlayerArchetypeFilter.matches(player, this.group, this.archetypeIds)) {
                continue;
            }
            targets.add(player);
        }
        return targets;
    }
}

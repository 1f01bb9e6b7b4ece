/*
 * Targets the online members of the caster's party who stand within a radius of the caster, and
 * can leave the caster out. The radius and the includeCaster flag are read once from the skill
 * line when the targeter is built. The radius is a placeholder, so it is worked out again for each
 * cast from that cast's metadata. Members are tested one by one against a squared distance from
 * the caster's location.
 */
package io.lumine.mythicrpg.social.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.social.SocialResolver;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;

@MythicTargeter(
        name = "partyMembersInRadius",
        aliases = {"nearbyPartyMembers", "PMIR"},
        description = "Targets the online members of the caster's party within a radius"
)
public class PartyMembersInRadiusTargeter implements IEntityTargeter {

    private final MythicRPG plugin;
    private final PlaceholderDouble radius;
    private final boolean includeCaster;

    public PartyMembersInRadiusTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        this.plugin = plugin;

        final MythicLineConfig config = loader.getConfig();
        // The radius or r key sets the radius. Without it, the default is the shared experience
        // radius from the social configuration, turned into a string so it goes through the same
        // placeholder parsing as a written value.
        this.radius = PlaceholderDouble.of(config.getString(
                new String[]{"radius", "r"},
                String.valueOf(plugin.getSocialConfiguration().getSharedExperienceRadius())));
        // The includeCaster or self key defaults to true, so the caster is targeted unless the
        // line turns it off.
        this.includeCaster = config.getBoolean(new String[]{"includeCaster", "self"}, true);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        final Set<AbstractEntity> targets = new HashSet<>();
        final Player caster = SocialResolver.caster(data);
        if (caster == null) return targets;

        final Location origin = caster.getLocation();
        final double r = this.radius.get(data);
        // A radius of zero or below turns off the distance and world checks, so party members in
        // any world are kept.
        final boolean unlimited = r <= 0;
        // Squared distances avoid a square root. With r = 10 the limit is 100: a member offset by
        // (8, 0, 6) is at 100 and is kept, while (8, 0, 7) is at 113 and is dropped.
        final double radiusSq = r * r;

        for (Player member : plugin.getPartyProvider().getOnlineMembers(caster.getUniqueId())) {
            if (!includeCaster && (member.getUniqueId().equals(caster.getUniqueId()))) continue;
            // The world test comes first because Bukkit's distanceSquared throws when the two
            // locations are in different worlds.
            if (!unlimited && (!member.getWorld().equals(caster.getWorld())
                    || origin.distanceSquared(member.getLocation()) > radiusSq)) continue;
            targets.add(BukkitAdapter.adapt(member));
        }
        return targets;
    }
}

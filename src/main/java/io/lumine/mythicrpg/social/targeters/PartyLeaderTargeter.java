/*
 * Looks up the caster's party through the plugin's party provider and targets its leader, but only
 * while that leader is online. It yields at most one target, and nothing is done to leave out the
 * caster, so a caster who leads the party targets themselves. The set is empty when no caster
 * resolves, the caster has no party, or the leader is offline.
 */
package io.lumine.mythicrpg.social.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.social.SocialResolver;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@MythicTargeter(
        name = "partyLeader",
        aliases = {"partyOwner"},
        description = "Targets the leader of the caster's party"
)
public class PartyLeaderTargeter implements IEntityTargeter {

    private final MythicRPG plugin;

    public PartyLeaderTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        this.plugin = plugin;
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        final Set<AbstractEntity> targets = new HashSet<>();
        final Player caster = SocialResolver.caster(data);
        if (caster == null) return targets;

        // getParty returns an Optional, so a caster without a party leaves the set empty and the
        // lambda never runs.
        plugin.getPartyProvider().getParty(caster.getUniqueId()).ifPresent(party -> {
            // The leader id maps to null when that player is offline, and that case adds nothing.
            final Player leader = Bukkit.getPlayer(party.getLeaderId());
            if (leader != null) {
                targets.add(BukkitAdapter.adapt(leader));
            }
        });
        return targets;
    }
}

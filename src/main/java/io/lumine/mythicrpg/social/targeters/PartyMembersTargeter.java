/*
 * Targets every online member of the caster's party, as the party provider lists them, with no
 * distance limit. The includeCaster or self option decides whether the caster is among the
 * targets. It defaults to true and is read once when the targeter is built, not on each cast. When
 * no caster resolves, the set is empty.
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

import org.bukkit.entity.Player;

@MythicTargeter(
        name = "partyMembers",
        aliases = {"PM", "party"},
        description = "Targets the online members of the caster's party"
)
public class PartyMembersTargeter implements IEntityTargeter {

    private final MythicRPG plugin;
    private final boolean includeCaster;

    public PartyMembersTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        this.plugin = plugin;
        // This is read only here, so a later change to the skill line takes effect only when a new
        // targeter instance is built.
        this.includeCaster = loader.getConfig().getBoolean(new String[]{"includeCaster", "self"}, true);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        final Set<AbstractEntity> targets = new HashSet<>();
        final Player caster = SocialResolver.caster(data);
        if (caster == null) return targets;

        for (Player member : plugin.getPartyProvider().getOnlineMembers(caster.getUniqueId())) {
            // The caster is matched by UUID, not by object identity, so any Player object for the
            // same player is recognised.
            if (!includeCaster && member.getUniqueId().equals(caster.getUniqueId())) continue;
            targets.add(BukkitAdapter.adapt(member));
        }
        return targets;
    }
}

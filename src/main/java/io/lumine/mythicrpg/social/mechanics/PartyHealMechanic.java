/*
 * On each cast, resolves a heal amount once against the caster and adds it to the health of each
 * chosen online party member, capped at that member's maximum health. Dead members are left
 * untouched, and so is the caster when includeCaster is false. A missing player caster or an empty
 * member list ends the cast before anyone is healed.
 */
package io.lumine.mythicrpg.social.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.social.SocialResolver;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Heals every online party member equally, capped at their max health. Dead
 * members are skipped.
 *
 * <p>Usage: {@code - partyHeal{amount=30;includeCaster=true} @self}</p>
 */
@MythicMechanic(name = "partyHeal",
        description = "Heals every online member of the caster's party")
public class PartyHealMechanic extends SorceryMechanic implements INoTargetSkill {

    private final PlaceholderFloat amount;
    private final boolean includeCaster;

    public PartyHealMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The four keys are aliases for one option; without any of them each member regains 1.0
        // health.
        this.amount = mlc.getPlaceholderFloat(new String[]{"amount", "health", "h", "a"}, 1.0F);
        this.includeCaster = mlc.getBoolean(new String[]{"includeCaster", "self"}, true);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        Player caster = SocialResolver.caster(data);
        if (caster == null) return SkillResult.INVALID_TARGET;

        List<Player> members = getRPG().getPartyProvider().getOnlineMembers(caster.getUniqueId());
        if (members.isEmpty()) return SkillResult.CONDITION_FAILED;

        double heal = this.amount.get(data, data.getCaster().getEntity());
        for (Player member : members) {
            if (!this.includeCaster && member.getUniqueId().equals(caster.getUniqueId())) continue;
            // Skipping dead players keeps healing from changing the health of someone already
            // dead.
            if (member.isDead()) continue;
            // Example: health 15, max 20, heal 30 gives min(20, 45) = 20; health 5 with heal 3
            // gives 8.
            member.setHealth(Math.min(member.getMaxHealth(), member.getHealth() + heal));
        }
        return SkillResult.SUCCESS;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // SYNC_ONLY because the loop sets player health through the Bukkit API.
        return ThreadSafetyLevel.SYNC_ONLY;
    }
}

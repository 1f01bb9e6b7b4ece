/*
 * Reads a skill name, a power and a caster-inclusion flag from the mechanic line when it loads. On
 * each cast it resolves the casting player, fetches that player's online party members and has
 * each chosen member cast the named skill with themself as caster, target and origin. The skill
 * name and power are resolved once per cast against the original caster, so every member gets the
 * same values. A cast returns INVALID_CONFIG when no skill was configured, INVALID_TARGET when no
 * player caster resolves, and CONDITION_FAILED when the member list is empty.
 */
package io.lumine.mythicrpg.social.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAPIHelper;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.social.SocialResolver;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Casts a meta-skill ({@code skill} / {@code onMember}) on every online party
 * member, with each member as caster and target.
 *
 * <p>Usage: {@code - partyBuff{skill=Inspire;power=1.2;includeCaster=true} @self}</p>
 */
@MythicMechanic(name = "partyBuff", aliases = "partyCast",
        description = "Casts a meta-skill on each online member of the caster's party")
public class PartyBuffMechanic extends SorceryMechanic implements INoTargetSkill {

    private final PlaceholderString skill;
    private final PlaceholderFloat power;
    private final boolean includeCaster;

    public PartyBuffMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The null default is the value cast checks for before reporting INVALID_CONFIG.
        this.skill = mlc.getPlaceholderString(new String[]{"skill", "s", "onMember", "om"}, null);
        // Power defaults to 1.0 and is passed unchanged to castSkill as the cast power.
        this.power = mlc.getPlaceholderFloat(new String[]{"power", "p"}, 1.0F);
        this.includeCaster = mlc.getBoolean(new String[]{"includeCaster", "self"}, true);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (this.skill == null) return SkillResult.INVALID_CONFIG;
        Player caster = SocialResolver.caster(data);
        if (caster == null) return SkillResult.INVALID_TARGET;

        List<Player> members = getRPG().getPartyProvider().getOnlineMembers(caster.getUniqueId());
        if (members.isEmpty()) return SkillResult.CONDITION_FAILED;

        // Both placeholders are filled against the skill's own caster entity, not against each
        // member.
        String skillName = this.skill.get(data, data.getCaster().getEntity());
        float castPower = this.power.get(data, data.getCaster().getEntity());
        BukkitAPIHelper apiHelper = getRPG().getMythic().getAPIHelper();

        for (Player member : members) {
            // Members are matched to the caster by UUID. For example, with includeCaster=false in
            // a two-player party, only the other member casts the skill.
            if (!this.includeCaster && member.getUniqueId().equals(caster.getUniqueId())) continue;
            // Cast the named meta-skill with the member as the selected target.
            apiHelper.castSkill(member, skillName, member, member.getLocation(),
                    List.of(member), List.of(), castPower);
        }
        return SkillResult.SUCCESS;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // SYNC_ONLY because the loop casts skills on players and reads their locations through the
        // Bukkit API.
        return ThreadSafetyLevel.SYNC_ONLY;
    }
}

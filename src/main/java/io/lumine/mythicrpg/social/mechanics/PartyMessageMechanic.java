/*
 * Resolves a placeholder message once per cast against the caster, translates legacy & color
 * codes, and sends the result to each chosen online member of the caster's party. As in the other
 * party mechanics, a cast with no player caster returns INVALID_TARGET, and a cast with no online
 * members returns CONDITION_FAILED.
 */
package io.lumine.mythicrpg.social.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.social.SocialResolver;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Sends a message to every online member of the caster's party. The message
 * supports & color codes and placeholders.
 *
 * <p>Usage: {@code - partyMessage{message=&aPull in 3, stack up!} @self}</p>
 */
@MythicMechanic(name = "partyMessage", aliases = "partyMsg",
        description = "Sends a message to every online member of the caster's party")
public class PartyMessageMechanic extends SorceryMechanic implements INoTargetSkill {

    private final PlaceholderString message;
    private final boolean includeCaster;

    public PartyMessageMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The keys message, msg and m are aliases for the same option.
        this.message = mlc.getPlaceholderString(new String[]{"message", "msg", "m"}, "");
        this.includeCaster = mlc.getBoolean(new String[]{"includeCaster", "self"}, true);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        Player caster = SocialResolver.caster(data);
        if (caster == null) return SkillResult.INVALID_TARGET;

        List<Player> members = getRPG().getPartyProvider().getOnlineMembers(caster.getUniqueId());
        if (members.isEmpty()) return SkillResult.CONDITION_FAILED;

        // Resolved against the caster rather than each recipient, so every member sees the same
        // text.
        String text = this.message.get(data, data.getCaster().getEntity());
        for (Player member : members) {
            if (!this.includeCaster && member.getUniqueId().equals(caster.getUniqueId())) continue;
            // Color codes are translated after the placeholders are filled, so & codes produced by
            // a placeholder are colored too.
            member.sendMessage(Text.colorizeLegacy(text));
        }
        return SkillResult.SUCCESS;
    }
}

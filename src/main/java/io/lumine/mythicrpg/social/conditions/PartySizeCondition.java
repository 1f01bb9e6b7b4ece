/*
 * Parses a size range at load time and tests the caster's party size against it on each check. The
 * range is read from size, amount, s or a, or from the bare argument.
 */
package io.lumine.mythicrpg.social.conditions;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.social.SocialResolver;

import org.bukkit.entity.Player;

/**
 * Gates a skill on the caster's party size falling within a supplied range
 * (default {@code >0}); a caster without a party counts as size 0.
 */
@MythicCondition(name = "partySize", aliases = {"partymembers"},
        description = "Whether the caster's party size is within the given range")
public class PartySizeCondition extends SorceryCondition implements ISkillMetaCondition {

    private final RangedDouble range;

    public PartySizeCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        String raw = mlc.getString(new String[]{"size", "amount", "s", "a"}, loader.getArgument());
        // Blank or absent input falls back to >0, so the default form passes only for casters
        // whose party has at least one member.
        if (raw == null || raw.isBlank()) {
            raw = ">0";
        }

        this.range = new RangedDouble(raw);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        Player player = SocialResolver.caster(meta);
        if (player == null) {
            // Non-player casters fail outright instead of being treated as having no party.
            return false;
        }
        int size = getRPG().getPartyProvider().getParty(player.getUniqueId())
                .map(party -> party.size())
                .orElse(0);
        // With size=2-4 and a party of three, 3.0 is inside the range and the check passes. A
        // caster with no party maps to 0, which fails >0 but would pass a range of 0.
        return range.equals((double) size);
    }
}

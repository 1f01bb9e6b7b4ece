/*
 * Adds Talent Points to a talent. Both the tree and the talent come only from config; command
 * arguments are not read. Amount is clamped to at least 1, and points are invested one at a time,
 * stopping at the first refusal. Force is passed through to every invest call. An error is shown
 * only when no point was added.
 */
package io.lumine.mythicrpg.skills.commands.functions;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.commands.CustomCommandFunction;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Invests one or more Talent Point at a Talent.
 */
public class InvestTalentCommandFunction extends AbstractArchetypeCommandFunction implements CustomCommandFunction {

    private final String talentTreeName;
    private final String talentName;
    private final int amount;
    private final boolean force;

    public InvestTalentCommandFunction(MythicRPG plugin, MythicConfig config) {
        super(plugin, config, "/talent invest <tree> <talent>");
        // The tree name may be given under either the "TalentTree" or the "Archetype" key.
        this.talentTreeName = config == null ? null : config.getString(new String[]{"TalentTree", "Archetype"}, null);
        this.talentName = config == null ? null : config.getString("Talent", null);
        // Any configured value below 1 becomes 1, so a run always tries at least one point.
        this.amount = config == null ? 1 : Math.max(1, config.getInteger("Amount", 1));
        this.force = config != null && config.getBoolean("Force", false);
    }

    @Override
    public void execute(Player player, String[] strings, SkillMetadata skillMetadata) {
        Optional<Profile> maybeProfile = getActiveProfile(player);
        if (maybeProfile.isEmpty()) {
            return;
        }
        Profile profile = maybeProfile.get();

        if (talentTreeName == null || talentTreeName.isBlank() || talentName == null || talentName.isBlank()) {
            CommandHelper.sendError(player, "Talent tree and talent must be configured.");
            return;
        }

        // An unknown tree or talent is reported with the ARCHETYPE_INVALID language key.
        Optional<Talent> maybeTalent = plugin.getTalentManager().getTalent(talentTreeName, talentName);
        if (maybeTalent.isEmpty()) {
            RPGLang.sendError(player, RPGLang.LangKey.ARCHETYPE_INVALID);
            return;
        }

        int applied = 0;
        // Example: with Amount 5 and 2 available points, two calls succeed, the third fails, and
        // applied ends at 2 with no message.
        for (int i = 0; i < amount; i++) {
            if (!profile.investTalentPoint(maybeTalent.get(), force)) {
                break;
            }
            applied++;
        }

        // Only a run that adds nothing reports an error; partial investment is silent.
        if (applied <= 0) {
            CommandHelper.sendError(player, "Could not invest into that talent.");
        }
    }
}

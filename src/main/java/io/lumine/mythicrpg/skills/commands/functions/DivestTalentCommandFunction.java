/*
 * Removes Talent Points from a talent. Both the tree and the talent come only from config; command
 * arguments are not read, and the inherited usage text is never sent. Amount is clamped to at
 * least 1, and points are divested one at a time, stopping at the first call that refuses. Force
 * skips the tree's forgettable check and is also passed to every divest call. An error is shown
 * only when no point at all was removed.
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
 * Reverts one or more Talent Points from a Talent.
 */
public class DivestTalentCommandFunction extends AbstractArchetypeCommandFunction implements CustomCommandFunction {

    private final String talentTreeName;
    private final String talentName;
    private final int amount;
    private final boolean force;

    public DivestTalentCommandFunction(MythicRPG plugin, MythicConfig config) {
        super(plugin, config, "/talent divest <tree> <talent>");
        // The tree name may be given under either the "TalentTree" or the "Archetype" key.
        this.talentTreeName = config == null ? null : config.getString(new String[]{"TalentTree", "Archetype"}, null);
        this.talentName = config == null ? null : config.getString("Talent", null);
        // Clamps any configured value below 1 up to 1; for example, Amount 0 or -3 becomes 1.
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

        // A null config leaves both names null, so execution always ends here in that case.
        if (talentTreeName == null || talentTreeName.isBlank() || talentName == null || talentName.isBlank()) {
            CommandHelper.sendError(player, "Talent tree and talent must be configured.");
            return;
        }

        Optional<Talent> maybeTalent = plugin.getTalentManager().getTalent(talentTreeName, talentName);
        if (maybeTalent.isEmpty()) {
            RPGLang.sendError(player, RPGLang.LangKey.ARCHETYPE_INVALID);
            return;
        }

        // Without force, the tree must allow forgetting talents. This is checked once, before any
        // point is removed.
        if (!force && !maybeTalent.get().getTree().areTalentsForgettable()) {
            CommandHelper.sendError(player, "That talent tree does not allow forgetting talents.");
            return;
        }

        int applied = 0;
        // Example: with Amount 3 and only 2 points invested, two calls succeed, the third returns
        // false, the loop breaks with applied 2, and no error is sent.
        for (int i = 0; i < amount; i++) {
            if (!profile.divestTalentPoint(maybeTalent.get(), force)) {
                break;
            }
            applied++;
        }

        // A partial result is silent; only zero removed points produce an error.
        if (applied <= 0) {
            CommandHelper.sendError(player, "Could not divest from that talent.");
        }
    }
}

/*
 * Handles a skill-triggered command that resets a player's talent tree, either a fixed tree named
 * in the function's config or the tree of the player's current archetype in a group taken from the
 * command arguments. Execution first needs an active profile, then takes one of the two branches,
 * resets, and only afterwards checks the affected point type for a refund discrepancy. Because the
 * reset is applied before that check, a discrepancy error is reported after the tree has already
 * been cleared. Discrepancy messages are built by the shared formatter at the end.
 */
package io.lumine.mythicrpg.skills.commands.functions;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.commands.CustomCommandFunction;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfilePointRefundDiscrepancy;

import java.util.Optional;

import org.bukkit.entity.Player;

public class ResetTalentTreeCommandFunction extends AbstractArchetypeCommandFunction implements CustomCommandFunction {

    private final String talentTreeName;

    public ResetTalentTreeCommandFunction(MythicRPG plugin, MythicConfig config) {
        super(plugin, config, "/archetype reset <group>");
        // Reads the tree name from either the TalentTree or Archetype key; with no config or
        // neither key set it stays null, which sends execute down the group-argument branch.
        this.talentTreeName = config == null ? null : config.getString(new String[]{"TalentTree", "Archetype"}, null);
    }

    @Override
    public void execute(Player player, String[] args, SkillMetadata meta) {
        // With no active profile the method returns without sending anything itself.
        Optional<Profile> maybeProfile = this.getActiveProfile(player);
        if (maybeProfile.isEmpty()) {
            return;
        }
        Profile profile = maybeProfile.get();

        // A non-blank configured name takes precedence, so args are ignored entirely in this
        // branch.
        if (this.talentTreeName != null && !this.talentTreeName.isBlank()) {
            Optional<TalentTree> maybeTalentTree = this.plugin.getTalentManager().getTalentTree(this.talentTreeName);
            if (maybeTalentTree.isEmpty()) {
                RPGLang.sendError(player, RPGLang.LangKey.ARCHETYPE_INVALID);
                return;
            }

            // A false result means there was nothing to reset, and no discrepancy check is made in
            // that case.
            if (!profile.resetTalentTree(maybeTalentTree.get())) {
                CommandHelper.sendError(player, "That talent tree has no points to reset.");
                return;
            }

            // The check runs on the tree's own point type after the reset, so it reflects the
            // refunded totals.
            Optional<ProfilePointRefundDiscrepancy> discrepancy = profile.getPointRefundDiscrepancy(
                    maybeTalentTree.get().getPointType());
            if (discrepancy.isPresent()) {
                CommandHelper.sendError(player, this.formatPointRefundDiscrepancy(
                        maybeTalentTree.get().getPointType(), discrepancy.get()));
                return;
            }

            CommandHelper.sendSuccess(player, "Reset your talent tree.");
            return;
        }

        // An empty result ends the command here with no message from this method.
        Optional<GroupResolution> maybeGroup = this.resolveGroup(player, args);
        if (maybeGroup.isEmpty()) {
            return;
        }

        ArchetypeGroup group = maybeGroup.get().group();
        String groupDisplayName = group.getDisplayName();
        // Checked before resetting so a player with no archetype in the group gets a specific
        // error instead of the generic no-resettable-tree one.
        if (profile.getCurrentArchetype(group).isEmpty()) {
            CommandHelper.sendError(player, "You do not currently have a " + groupDisplayName + ".");
            return;
        }

        if (!profile.resetCurrentTalentTree(group)) {
            CommandHelper.sendError(player, "Your current " + groupDisplayName + " has no resettable talent tree.");
            return;
        }

        // Read again after the reset; the null checks guard an archetype without a talent tree, in
        // which case the discrepancy check is skipped and success is reported.
        Archetype currentArchetype = profile.getCurrentArchetype(group).orElse(null);
        if (currentArchetype != null && currentArchetype.getTalentTree() != null) {
            String pointType = currentArchetype.getTalentTree().getPointType();
            Optional<ProfilePointRefundDiscrepancy> discrepancy = profile.getPointRefundDiscrepancy(pointType);
            if (discrepancy.isPresent()) {
                CommandHelper.sendError(player, this.formatPointRefundDiscrepancy(pointType, discrepancy.get()));
                return;
            }
        }

        CommandHelper.sendSuccess(player, "Reset your " + groupDisplayName + " talent tree.");
    }

    /**
     * Builds a text such as "Point refund discrepancy for <display name>: available 3 but
     * immutable earned 5. Check saved talent allocations." when the discrepancy holds 3 and 5.
     */
    private String formatPointRefundDiscrepancy(String pointTypeName, ProfilePointRefundDiscrepancy discrepancy) {
        String pointDisplayName = this.plugin.getAttributePointManager().getPointDisplayName(pointTypeName);
        return "Point refund discrepancy for " + pointDisplayName
                + ": available " + discrepancy.availablePoints()
                + " but immutable earned " + discrepancy.immutableEarnedPoints()
                + ". Check saved talent allocations.";
    }
}

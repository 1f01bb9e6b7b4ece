/*
 * Menu button function that clears the saved talent allocations of one talent tree on the
 * clicker's active profile, on either click. The tree comes from a configured tree name or,
 * failing that, from the profile's current archetype in a configured group, so one button can
 * follow whichever archetype the player holds in that group. After a successful reset it checks
 * the tree's point type for a refund discrepancy and reports it in red.
 */
package io.lumine.mythicrpg.menus.functions.buttons;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.custom.CustomMenuButtonFunction;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Resets saved talent allocations of the configured talent tree, or of the tree of the
 * current archetype in the configured group.
 */
public class ResetTalentTreeButtonFunction implements CustomMenuButtonFunction {
	private final String groupName;
	private final String talentTreeName;

	public ResetTalentTreeButtonFunction(MythicConfig c) {
		this.groupName = c.getString("Group", null);
		// The tree name may come from either the TalentTree or the Archetype key.
		this.talentTreeName = c.getString(new String[] {"TalentTree", "Archetype"}, null);
	}

	@Override
	public void applyButtonPresets(IconBuilder<CustomMenuContext> builder) {
		// No dynamic presets required.
	}

	@Override
	public void leftClick(CustomMenuContext ctx, Player sender) {
		final var plugin = MythicRPG.inst();
		var wrapper = plugin.getProfileManager().getProfile(ctx.getProfile());
		Profile profile = wrapper.getActiveProfile().orElse(null);
		if (profile == null) {
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
			return;
		}

		TalentTree tree = resolveTalentTree(profile);
		if (tree == null) {
			RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_INVALID);
			return;
		}

		// When resetTalentTree returns false, no message is sent at all, unlike the point type
		// reset button.
		if (profile.resetTalentTree(tree)) {
			profile.getPointRefundDiscrepancy(tree.getPointType()).ifPresent(result ->
					sender.sendMessage(ChatColor.RED + "Point refund discrepancy for "
							+ resolvePointDisplayName(tree.getPointType())
							+ ": available " + result.availablePoints()
							+ " but immutable earned " + result.immutableEarnedPoints()
							+ ". Check saved talent allocations."));
		}
	}

	@Override
	public void rightClick(CustomMenuContext ctx, Player sender) {
		leftClick(ctx, sender);
	}

	/**
	 * An explicit tree name that exists wins. An unknown name falls through to the group lookup
	 * instead of failing. Returns null when neither path yields a tree, for example when Group is
	 * set but the profile has no current archetype in that group.
	 */
	private TalentTree resolveTalentTree(Profile profile) {
		if (this.talentTreeName != null && !this.talentTreeName.isEmpty()) {
			Optional<TalentTree> explicit = MythicRPG.inst().getTalentManager().getTalentTree(this.talentTreeName);
			if (explicit.isPresent()) {
				return explicit.get();
			}
		}

		if (this.groupName != null && !this.groupName.isEmpty()) {
			Optional<ArchetypeGroup> group = MythicRPG.inst().getArchetypeManager().getArchetypeGroup(this.groupName);
			if (group.isPresent()) {
				Optional<Archetype> archetype = profile.getCurrentArchetype(group.get());
				if (archetype.isPresent()) {
					return archetype.get().getTalentTree();
				}
			}
		}
		return null;
	}

	/**
	 * Only called inside the discrepancy lambda, so the lookup happens only when there is
	 * something to report.
	 */
	private String resolvePointDisplayName(String pointTypeName) {
		return MythicRPG.inst().getAttributePointManager().getPointDisplayName(pointTypeName);
	}
}

/*
 * Menu button function that binds an icon to one talent. A left click invests a point in that
 * talent, and a right click takes one back. The talent is looked up on the first
 * applyButtonPresets call and then cached in a field, so later calls and all clicks reuse it.
 * Until that lookup succeeds, clicks only check for an active profile and change nothing.
 */
package io.lumine.mythicrpg.menus.functions.buttons;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.custom.CustomMenuButtonFunction;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Sets the talent of talent invest button.
 */

public class TalentButtonFunction implements CustomMenuButtonFunction {
	private final String talentTreeName;
	private final String talentName;
	/**
	 * Null until applyButtonPresets resolves it, and it stays null while the tree and talent pair
	 * is unknown.
	 */
	private Talent talent;

	public TalentButtonFunction(MythicConfig c) {
		String treeOrArchetype = c.getString(new String[] {"TalentTree", "Archetype"}, null);
		this.talentTreeName = treeOrArchetype;
		this.talentName = c.getString("Talent", null);
	}

	@Override
	public void applyButtonPresets(IconBuilder<CustomMenuContext> builder) {
		// Apply dynamic icon properties for the button
		if (this.talent != null) {
			// The init step returns a copied context that carries the talent as "talent" metadata,
			// instead of changing the incoming context.
			builder.init((ctx, p) -> {
				final CustomMenuContext copy = ctx.copy();
				copy.setMetadata("talent", this.talent);
				return copy;
			});
			// Use the talent's investment icon
			builder.item(this.talent.getTalentInvestmentIcon());
			// The lore comes from the owning tree's icon template tooltip and is parsed for each
			// context.
			builder.lore(ctx -> this.talent.getTree().getIconTemplate().getTooltip().parseLore(ctx));

		} else {
			// Fetch talent if needed
			final MythicRPG plugin = MythicRPG.inst();
			// Both names feed the lookup. If the pair is not found, the button is left unchanged
			// and the field stays null, so the next call tries again.
			Optional<Talent> o = plugin.getTalentManager().getTalent(this.talentTreeName, this.talentName);
			if (o.isEmpty()) {
				return;
			}
			this.talent = o.get();
			builder.init((ctx, p) -> {
				final CustomMenuContext copy = ctx.copy();
				copy.setMetadata("talent", this.talent);
				return copy;
			});
			// Use the talent's investment icon
			builder.item(this.talent.getTalentInvestmentIcon());
			builder.lore(ctx -> this.talent.getTree().getIconTemplate().getTooltip().parseLore(ctx));
		}
	}

	@Override
	public void leftClick(CustomMenuContext ctx, Player sender) {
		var wrapper = MythicRPG.inst().getProfileManager().getProfile(ctx.getProfile());
		Profile profile = wrapper.getActiveProfile().orElse(null);
		if (profile == null) {
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
			return;
		}
		if (this.talent != null) {
			profile.investTalentPoint(this.talent);
		}
	}

	@Override
	public void rightClick(CustomMenuContext ctx, Player sender) {
		var wrapper = MythicRPG.inst().getProfileManager().getProfile(ctx.getProfile());
		Profile profile = wrapper.getActiveProfile().orElse(null);
		if (profile == null) {
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
			return;
		}
		// Divesting is only allowed when the talent's tree marks its talents as forgettable.
		// Otherwise a right click does nothing.
		if (this.talent != null && this.talent.getTree().areTalentsForgettable()) {
			profile.divestTalentPoint(this.talent);
		}
	}
}

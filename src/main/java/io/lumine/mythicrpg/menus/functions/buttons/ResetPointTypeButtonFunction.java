/*
 * Menu button function that resets the spent points of one configured point type on the clicker's
 * active profile, on either click. The point type name is read once, at construction. Each click
 * resolves the active profile, checks the configuration, resets the points and then reports a
 * refund discrepancy if the profile finds one. The button's icon is left as configured.
 */
package io.lumine.mythicrpg.menus.functions.buttons;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.custom.CustomMenuButtonFunction;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Resets the spent points of one point type on the active profile.
 */
public class ResetPointTypeButtonFunction implements CustomMenuButtonFunction {
	private final String pointTypeName;

	/**
	 * The "PointType" option wins, and "Point" is only its fallback default. Null means no point
	 * type was configured.
	 */
	public ResetPointTypeButtonFunction(MythicConfig c) {
		this.pointTypeName = c.getString("PointType", c.getString("Point", null));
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
		// The profile check runs before the configuration check, so a player without an active
		// profile gets the profile error even on a misconfigured button.
		if (profile == null) {
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
			return;
		}

		if (this.pointTypeName == null || this.pointTypeName.isEmpty()) {
			sender.sendMessage(ChatColor.RED + "No point type configured for this menu button.");
			return;
		}

		// The display name is looked up before the reset so both the failure message and the
		// discrepancy lambda can use it.
		final String pointDisplay = plugin.getAttributePointManager().getPointDisplayName(this.pointTypeName);
		// A false result means nothing was reset, and the discrepancy check is skipped.
		if (!profile.resetPointType(this.pointTypeName)) {
			sender.sendMessage(ChatColor.RED + "No spent points were found for " + pointDisplay + ".");
			return;
		}

		profile.getPointRefundDiscrepancy(this.pointTypeName).ifPresent(result ->
				sender.sendMessage(ChatColor.RED + "Point refund discrepancy for " + pointDisplay
						+ ": available " + result.availablePoints()
						+ " but immutable earned " + result.immutableEarnedPoints()
						+ ". Check saved talent allocations."));
	}

	@Override
	public void rightClick(CustomMenuContext ctx, Player sender) {
		leftClick(ctx, sender);
	}
}

/*
 * Adds a whole number of points of a given point type to an online player's active profile.
 * onCommand strips an optional silent flag, then validates the argument count, player, active
 * profile, point type and amount in turn, returning at the first failure. The silent flag
 * suppresses only the final confirmation, not the error messages. On success it calls
 * Profile.addPoints and reports the player's name, the amount and the point type's display name.
 */
package io.lumine.mythicrpg.commands.admin.points;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AddPointsCommand extends Command<MythicRPG> {
    public AddPointsCommand(Command<MythicRPG> parent) {
        super(parent);
    }

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		// After the flag is removed, args[0], args[1] and args[2] are read as player, point type
		// and amount.
		CommandHelper.ParsedArgs parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
		args = parsedArgs.args();
		boolean optSilent = parsedArgs.silent();
		if (args.length < 3) {
			CommandHelper.sendError(sender, "/rpg points add [-s] [player] [type] [amount]<gray>- <white>Give specified points to a player.");
			return true;
		}

		Player player = Bukkit.getPlayer(args[0]);
		if (player == null) {
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
			return true;
		}

		ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
		if (profileWrapper.getActiveProfile().isEmpty()) {
			CommandHelper.sendError(sender, "No profile currently loaded for player.");
			return true;
		}

		Profile profile = profileWrapper.getActiveProfile().get();
		Optional<PointType> maybePoint = getPlugin().getAttributePointManager().getPointType(args[1]);
		if (maybePoint.isEmpty()) {
			CommandHelper.sendError(sender, "Point type not found.");
			return true;
		}

		PointType pointType = maybePoint.get();
		// The amount is parsed as an int because addPoints takes a whole number; text that does
		// not parse produces an empty OptionalInt, and the command stops without changing the
		// profile.
		OptionalInt amount = Numbers.parseInteger(args[2]);
		if (amount.isEmpty()) {
			CommandHelper.sendError(sender, "Invalid amount specified.");
			return true;
		}

		profile.addPoints(pointType, amount.getAsInt());
		// The message names the player through profileWrapper.getName() and reuses the same parsed
		// amount that was just added.
		String[] response = new String[]{
				ChatColor.AQUA + "You gave " + ChatColor.GOLD + profileWrapper.getName() + " " +
						ChatColor.GREEN + amount.getAsInt() + ChatColor.AQUA + " " +
						ChatColor.GOLD + pointType.getDisplayName() + ChatColor.AQUA + " points."
		};
		if (!optSilent) {
			CommandHelper.sendCommandMessage(sender, response);
		}

		return true;
	}

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), 2);
        }
        if (args.length == 2) {
            // The point type names are copied into a list with stream().toList() before matching.
            return CollectionUtils.filterMatches(args[1], getPlugin().getAttributePointManager().getPointTypeNames().stream().toList(), 2);
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "add";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"a", "give", "g"};
    }
}

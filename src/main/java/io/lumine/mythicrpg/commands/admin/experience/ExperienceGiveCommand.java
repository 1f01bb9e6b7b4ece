/*
 * Grants experience in a named source group to an online player's active profile. onCommand first
 * strips an optional silent flag through CommandHelper. It then checks the argument count, player,
 * active profile, group and amount in that order, stopping at the first failure. Only when all of
 * them pass does it call Profile.gainExperience. Tab completion offers online player names for the
 * first argument and known experience sources for the second.
 */
package io.lumine.mythicrpg.commands.admin.experience;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ExperienceGiveCommand extends Command<MythicRPG> {
	public ExperienceGiveCommand(Command<MythicRPG> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		// The flag is removed before the length check, so the positions below count only the
		// remaining player, group and amount arguments.
		CommandHelper.ParsedArgs parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
		args = parsedArgs.args();
		boolean optSilent = parsedArgs.silent();
		if (args.length < 3) {
			if (!optSilent) {
				CommandHelper.sendError(sender, "/mythicrpg xp give [name] [group] [amount]");
			}
			return true;
		}

		Player player = Bukkit.getPlayer(args[0]);
		if (player == null) {
			if (!optSilent) {
				RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
			}
			return true;
		}

		ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
		if (profileWrapper.getActiveProfile().isEmpty()) {
			// This error is sent whatever the silent flag says.
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
			return true;
		}

		Profile profile = profileWrapper.getActiveProfile().get();
		Optional<ExperienceSourceGroup> xpGroup = getPlugin().getExperienceManager().getSourceGroup(args[1]);
		if (xpGroup == null || xpGroup.isEmpty()) {
			if (!optSilent) {
				CommandHelper.sendError(sender, "Invalid experience source specified.");
			}
			return true;
		}

		// The amount is parsed as a double, so a value such as 12.5 is accepted; text that does
		// not parse yields an empty OptionalDouble and stops here with no change to the profile.
		OptionalDouble amount = Numbers.parseDouble(args[2]);
		if (amount.isEmpty()) {
			if (!optSilent) {
				CommandHelper.sendError(sender, "Invalid amount specified.");
			}
			return true;
		}

		profile.gainExperience(xpGroup.get(), amount.getAsDouble());
		if (!optSilent) {
			CommandHelper.sendSuccess(sender, "Gave experience");
		}
		// Every branch returns true, including the error ones.
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (args.length == 1) {
			return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(player -> player.getName()).toList(), 2);
		}
		if (args.length == 2) {
			return CollectionUtils.filterMatches(args[1], getPlugin().getExperienceManager().getSources(), 2);
		}
		return Collections.emptyList();
	}

	@Override
	public String getPermissionNode() {
		return "mythicrpg.command.admin";
	}

	@Override
	public boolean isConsoleFriendly() {
		return true;
	}

	@Override
	public String getName() {
		return "give";
	}

	@Override
	public String[] getAliases() {
		return new String[]{"g"};
	}
}

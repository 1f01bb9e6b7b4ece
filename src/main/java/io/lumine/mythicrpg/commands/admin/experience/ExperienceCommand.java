/*
 * Groups experience administration under the name "experience" (alias "xp") and registers the give
 * subcommand as its child. Its own onCommand does nothing but return true, and its tab completion
 * returns null rather than a list.
 */
package io.lumine.mythicrpg.commands.admin.experience;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;

import java.util.List;

import org.bukkit.command.CommandSender;

public class ExperienceCommand extends Command<MythicRPG> {

	public ExperienceCommand(Command<MythicRPG> parent) {
		super(parent);

		addSubCommands(
			new ExperienceGiveCommand(this)
		);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return null;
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
		return "experience";
	}

	@Override
	public String[] getAliases() {
		return new String[]{"xp"};
	}
}

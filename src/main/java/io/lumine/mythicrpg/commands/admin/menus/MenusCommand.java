/*
 * Groups custom-menu administration under "menus" (alias "menu") and registers the open subcommand
 * as its child. Its own onCommand prints a usage summary to the sender through CommandHelper. The
 * first line is built by Text.colorize from ampersand color codes and the rest by
 * Text.colorizeLegacy from angle-bracket tags.
 */
package io.lumine.mythicrpg.commands.admin.menus;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.List;

import org.bukkit.command.CommandSender;

public class MenusCommand extends Command<MythicRPG> {

	public MenusCommand(Command<MythicRPG> parent) {
		super(parent);

		addSubCommands(
			new OpenCommand(this)
		);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		// The empty string entry produces a blank spacer line between the argument legend and the
		// command list.
		String[] messages = new String[]{
			Text.colorize("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"),
			"",
			Text.colorizeLegacy("<aqua>/mythicrpg menus open [name] <player> <gray>- <white>Opens a custom menu."),
			Text.colorizeLegacy("<aqua>/mythicrpg menus list - <white>List all loaded custom menus.")
		};

		CommandHelper.sendCommandMessage(sender, messages);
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
		return "menus";
	}

	@Override
	public String[] getAliases() {
		return new String[]{"menu"};
	}
}

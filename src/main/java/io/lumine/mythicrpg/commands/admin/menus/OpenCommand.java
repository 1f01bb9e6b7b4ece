/*
 * Opens a custom menu, looked up by name in the Mythic menu manager, for a player. onCommand
 * resolves the menu from the first argument. It then takes the target from the optional second
 * argument, or falls back to the sender. If either lookup fails it reports an error and opens
 * nothing. Tab completion suggests available menu names first, then online player names.
 */
package io.lumine.mythicrpg.commands.admin.menus;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.menus.custom.CustomMenu;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class OpenCommand extends Command<MythicRPG> {

	public OpenCommand(Command<MythicRPG> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		if (args.length < 1) {
			CommandHelper.sendError(sender, "Menu not found.");
			return true;
		}
		Optional<CustomMenu> maybeMenu = getPlugin().getMythic().getMenuManager().getMenu(args[0]);
		if (maybeMenu.isEmpty()) {
			CommandHelper.sendError(sender, "Menu not found.");
			return true;
		}
		CustomMenu menu = maybeMenu.get();
		Player player;
		// A named target takes precedence even when the sender is a player, so "open shop <name>"
		// opens the menu for that named player rather than for the sender.
		if (args.length > 1) {
			player = Bukkit.getPlayer(args[1]);
		} else {
			// Non-player senders must name a target player
			player = sender instanceof Player ? (Player) sender : null;
		}
		// This covers both an unknown or offline named player and a console sender that gave no
		// name.
		if (player == null) {
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
			return true;
		}
		menu.openMenu(player);
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (args.length == 1) {
			return CollectionUtils.filterMatches(args[0], getPlugin().getMythic().getMenuManager().getAvailableMenuNames(), 2);
		}

		if (args.length == 2) {
			return CollectionUtils.filterMatches(args[1], Bukkit.getOnlinePlayers().stream().map(player -> player.getName()).toList(), 2);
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
		return "open";
	}

	@Override
	public String[] getAliases() {
		return new String[]{"o"};
	}
}

/*
 * Opens the profile selection menu for the sending player. The command takes no arguments, offers
 * no tab completions and cannot be run from the console. The sender is cast to a player with no
 * check, and the menu is fetched from the plugin's menu manager.
 */
package io.lumine.mythicrpg.commands.profiles;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ProfileSelectorCommand extends Command<MythicRPG> {

    public ProfileSelectorCommand(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        // Any arguments are ignored; the menu comes from the plugin's menu manager on each call.
        getPlugin().getMenuManager().getProfileSelectMenu().open((Player) sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.profiles";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

}

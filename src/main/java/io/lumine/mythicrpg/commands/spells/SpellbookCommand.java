/*
 * Opens the spellbook menu for the sending player. The command takes no arguments, offers no tab
 * completions and cannot be run from the console. It uses the same permission node as /cast, so
 * any player allowed to cast can also open the spellbook.
 */
package io.lumine.mythicrpg.commands.spells;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SpellbookCommand extends Command<MythicRPG> {
    public SpellbookCommand(MythicRPG plugin) {
        super(plugin);

    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        // The sender is cast to a player with no type check before the menu is opened.
        var player = (Player) sender;
        getPlugin().getMenuManager().getSpellbookMenu().open(player);
        return true;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.cast";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }
}

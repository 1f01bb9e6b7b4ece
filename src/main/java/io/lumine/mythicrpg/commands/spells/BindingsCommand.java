/*
 * Opens the spell bindings menu for the sending player, but only while the casting manager reports
 * that players may use bindings. When bindings are off, the command does nothing and sends no
 * message. It shares its permission node with the bind command and also answers to "binding".
 */
package io.lumine.mythicrpg.commands.spells;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class BindingsCommand extends Command<MythicRPG> {

    public BindingsCommand(MythicRPG plugin) {
        super(plugin);
    }

    public BindingsCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        // The bindings flag is read on every call. When it is off, the method still returns true
        // without opening anything.
        if (getPlugin().getProfileManager().getCastingManager().getPlayersCanUseBindings())
            getPlugin().getMenuManager().getSpellBindingsMenu().open((Player) sender);

        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        return null;
    }

    @Override
    public String getName() {
        return "bindings";
    }

    @Override
    public @NotNull String getPermissionNode() {
        return "mythicrpg.command.bind";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String[] getAliases() {
        // The single alias lets the command also be reached as "binding".
        return new String[] { "binding" };
    }

}

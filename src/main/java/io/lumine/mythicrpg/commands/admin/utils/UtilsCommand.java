/*
 * Top of the admin utilities branch. It registers the convert and exportlanguage subcommands under
 * itself and prints their usage when run with no subcommand. Every command in this branch returns
 * the same mythicrpg.command.admin permission node.
 */
package io.lumine.mythicrpg.commands.admin.utils;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class UtilsCommand extends Command<MythicRPG> {

    public UtilsCommand(Command<MythicRPG> parent) {
        super(parent);

        addSubCommands(
                new ConvertCommand(this),
                new ExportLanguageCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        final var messages = new ArrayList<String>();
        messages.add(Text.colorize("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"));
        messages.add("");
        // These help lines say /rpg u, which depends on the u alias from getAliases.
        messages.add(Text.colorizeLegacy("<aqua>/rpg u convert<gray> - <white>Convert data from other sources"));
        messages.add(Text.colorizeLegacy("<aqua>/rpg u exportlanguage<gray> - <white>Generates the full default language file"));
        CommandHelper.sendCommandMessage(sender, messages.toArray(String[]::new));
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
        return "utils";
    }

    /**
     * u is the form the help texts in this branch use, so it has to stay among the aliases for
     * those lines to work as shown.
     */
    @Override
    public String[] getAliases() {
        return new String[]{
                "util",
                "u",
        };
    }
}

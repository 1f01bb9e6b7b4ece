/*
 * Parent for data conversion subcommands. It registers the JSON-to-SQL converter and, when run on
 * its own, prints a short usage list rather than converting anything.
 */
package io.lumine.mythicrpg.commands.admin.utils;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class ConvertCommand extends Command<MythicRPG> {

    public ConvertCommand(Command<MythicRPG> parent) {
        super(parent);

        // Only one converter is registered, so the help below lists just json2sql, and adding a
        // converter means adding its line there too.
        addSubCommands(
                new ConvertJSON2SQLCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        final var messages = new ArrayList<String>();
        messages.add(Text.colorize("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"));
        messages.add("");
        // The usage line is written with the short alias u, which comes from the utils parent.
        messages.add(Text.colorizeLegacy("<aqua>/rpg u convert json2sql<gray> - <white>Convert JSON player data to SQL."));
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
        return "convert";
    }
}

/*
 * Groups the graveyard admin subcommands under one parent command. The constructor registers
 * create, delete, list and tp, passing itself as their parent. onCommand itself only prints a
 * fixed help list of those usages.
 */
package io.lumine.mythicrpg.commands.admin.death;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.List;

import org.bukkit.command.CommandSender;

public class GraveyardsCommand extends Command<MythicRPG> {

    public GraveyardsCommand(Command<MythicRPG> parent) {
        super(parent);
        // Each subcommand receives this instance as its parent.
        addSubCommands(
                new GraveyardCreateCommand(this),
                new GraveyardDeleteCommand(this),
                new GraveyardListCommand(this),
                new GraveyardTpCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // These help lines are written by hand, so they must be updated whenever a subcommand's
        // usage or name changes.
        String[] messages = new String[] {
                Text.colorizeLegacy("<aqua>/mythicrpg graveyards create [id] < file><gray> - <white>Save the spot you're standing on as a graveyard."),
                Text.colorizeLegacy("<aqua>/mythicrpg graveyards delete [id]<gray> - <white>Remove a graveyard by id."),
                Text.colorizeLegacy("<aqua>/mythicrpg graveyards list <world><gray> - <white>List loaded graveyards."),
                Text.colorizeLegacy("<aqua>/mythicrpg graveyards tp [id]<gray> - <white>Teleport to a graveyard."),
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
        return "graveyards";
    }

    @Override
    public String[] getAliases() {
        // The aliases let "graveyard" and "gy" reach the same subcommands as "graveyards".
        return new String[] { "graveyard", "gy" };
    }
}

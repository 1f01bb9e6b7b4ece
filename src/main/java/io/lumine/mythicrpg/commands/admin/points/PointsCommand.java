/*
 * Groups the admin point subcommands under the name "points" (alias "p") and, when run on its own,
 * prints a usage summary of them. The constructor registers add, remove, reset, set and get with
 * this command as their parent, so each child reaches the plugin through it. The summary shows the
 * optional "-s" flag for the four subcommands that change points, matching the silent-flag parsing
 * those subcommands do.
 */
package io.lumine.mythicrpg.commands.admin.points;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.List;

import org.bukkit.command.CommandSender;

public class PointsCommand extends Command<MythicRPG> {

    public PointsCommand(Command<MythicRPG> parent) {
        super(parent);
        // Each child gets this instance as its parent; a new point subcommand needs to be
        // registered here and given a usage line in onCommand below.
        addSubCommands(
                new AddPointsCommand(this),
                new RemovePointsCommand(this),
                new ResetPointsCommand(this),
                new SetPointsCommand(this),
                new GetPointsCommand(this)
        );

    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The first line explains the bracket legend used by every usage line after it, and the
        // empty string puts a blank line between the legend and the entries.
        String[] messages = new String[] {
                Text.colorize("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"),
                "",
                Text.colorizeLegacy("<aqua>/rpg points add <-s> [player] [type] [amount]"+"<gray>- <white>Give specified points to a player."),
                Text.colorizeLegacy("<aqua>/rpg points remove <-s> [player] [type] [amount]"+"<gray>- <white>Remove semi-permanent points from a player."),
                Text.colorizeLegacy("<aqua>/rpg points reset <-s> [player] [type]"+"<gray>- <white>Refund all spent points for a point type."),
                Text.colorizeLegacy("<aqua>/rpg points set <-s> [player] [type] [amount] "+"<gray>- <white>Set a players specified point count. "),
                Text.colorizeLegacy("<aqua>/rpg points get [player] [type]"+"<gray>- <white>Get a players specified point count."),

        };
        // The arguments are never read here, so any input that reaches this method gets the same
        // help text and a true result.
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
        return "points";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"p"};
    }
}

/*
 * Groups the talent admin subcommands under one parent and prints their usage when run without a
 * subcommand. The constructor registers invest and divest with this command as their parent.
 * getPermissionNode gives the group the admin permission string.
 */
package io.lumine.mythicrpg.commands.admin.talents;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class TalentsCommand extends Command<MythicRPG> {

    public TalentsCommand(Command<MythicRPG> parent) {
        super(parent);

        // The help lines printed by onCommand must be kept in step with these two children and
        // their argument order.
        addSubCommands(
                new InvestTalentCommand(this),
                new DivestTalentCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Sends a legend for [] and <> brackets, then one usage line per subcommand; args is never
        // read.
        final var messages = new ArrayList<String>();
        messages.add(Text.colorize("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"));
        messages.add("");
        messages.add(Text.colorizeLegacy("<aqua>/rpg talents invest <-s|-f> [player] [tree] [talent] <amount><gray>- <white>Invest ranks into a talent."));
        messages.add(Text.colorizeLegacy("<aqua>/rpg talents divest <-s|-f> [player] [tree] [talent] <amount><gray>- <white>Remove ranks from a talent."));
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
        return "talents";
    }

    /**
     * Lets the group be typed as talent as well as talents.
     */
    @Override
    public String[] getAliases() {
        return new String[]{
                "talent",
        };
    }
}

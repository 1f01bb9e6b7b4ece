/*
 * Parent admin command for spell management, named spells with the aliases spell and s. The
 * constructor registers the get, info, teach, unlearn and tome subcommands as children. onCommand
 * sends a fixed help listing through CommandHelper, and tab completion returns null.
 */
package io.lumine.mythicrpg.commands.admin.spells;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.List;

import org.bukkit.command.CommandSender;

public class SpellsCommand extends Command<MythicRPG> {

    public SpellsCommand(Command<MythicRPG> parent) {
        super(parent);
        // Each subcommand receives this command as its parent; TomeCommand in turn registers its
        // own get child.
        this.addSubCommands(
                new GetCommand(this),
                new InfoCommand(this),
                new TeachCommand(this),
                new UnlearnCommand(this),
                new TomeCommand(this)
        );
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
        return "spells";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"spell", "s"};
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The legend line goes through Text.colorize with & codes, and the usage lines go through
        // Text.colorizeLegacy with angle-bracket tags. In the legend, [] marks required arguments
        // and <> optional ones.
        String[] messages = new String[]{
                Text.colorize("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"),
                "",
                Text.colorizeLegacy("<aqua>/rpg s get <player><gray> - <white>List a player's known spells."),
                Text.colorizeLegacy("<aqua>/rpg s teach <player> [spell]<gray> - <white>Teach a spell."),
                Text.colorizeLegacy("<aqua>/rpg s tome get [skill] <uses><gray> - <white>Get a tome book to learn a specific spell, optional uses."),
                Text.colorizeLegacy("<aqua>/rpg s unlearn <player> [spell]<gray> - <white>Unlearn a spell.")};
        CommandHelper.sendCommandMessage(sender, messages);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }
}

/*
 * Groups tome commands under a tome node whose only registered child is TomeGetCommand. onCommand
 * sends a short help listing through CommandHelper, and tab completion returns null.
 */
package io.lumine.mythicrpg.commands.admin.spells;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.List;

import org.bukkit.command.CommandSender;

public class TomeCommand extends Command<MythicRPG> {

    public TomeCommand(Command<MythicRPG> parent) {
        super(parent);
        this.addSubCommands(new TomeGetCommand(this));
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
        return "tome";
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        String[] messages = new String[]{
                Text.colorizeLegacy("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"),
                "",
                Text.colorizeLegacy("&e/ch s &ftome get &3[skill] &7► &7&oGet a skill tome that teaches a skill")};

        CommandHelper.sendCommandMessage(sender, messages);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }
}

/*
 * Intermediate "level" node under the archetype commands that attaches the give, take and set
 * children. Running it alone returns true and sends nothing. It has no aliases, uses the admin
 * permission node and may be run from the console.
 */
package io.lumine.mythicrpg.commands.admin.archetypes;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;

import java.util.List;

import org.bukkit.command.CommandSender;

public class LevelCommand extends Command<MythicRPG> {

    public LevelCommand(Command<MythicRPG> parent) {
        super(parent);
        addSubCommands(
                new LevelGiveCommand(this),
                new LevelTakeCommand(this),
                new LevelSetCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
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
        return "level";
    }

}

/*
 * Intermediate node under the archetype commands, named "experience" with the alias "xp". Its only
 * child is the give action. Run with no further argument, it returns true without sending
 * anything, and it shares the admin permission node and console access with its siblings.
 */
package io.lumine.mythicrpg.commands.admin.archetypes;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;

import java.util.List;

import org.bukkit.command.CommandSender;

public class ExperienceCommand extends Command<MythicRPG> {

    public ExperienceCommand(Command<MythicRPG> parent) {
        super(parent);
        addSubCommands(
                new ExperienceGiveCommand(this)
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
        return "experience";
    }

    @Override
    public String[] getAliases() {
        return new String[] {
                "xp"
        };
    }
}

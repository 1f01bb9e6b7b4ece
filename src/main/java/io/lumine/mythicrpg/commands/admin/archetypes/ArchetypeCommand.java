/*
 * Groups the archetype admin actions. List, info, experience, level, set and unset are attached as
 * children, and invoking the group itself only prints a usage summary. It answers to "archetypes"
 * or the aliases "a" and "archetype", needs the admin node and may be used from the console.
 */
package io.lumine.mythicrpg.commands.admin.archetypes;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.List;

import org.bukkit.command.CommandSender;

public class ArchetypeCommand extends Command<MythicRPG> {

    public ArchetypeCommand(Command<MythicRPG> parent) {
        super(parent);
        addSubCommands(
            new ListArchetypeCommand(this),
            new InfoArchetypeCommand(this),
            new ExperienceCommand(this),
            new LevelCommand(this),
            new SetArchetypeCommand(this),
            new UnsetArchetypeCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The first line uses Text.colorize with ampersand codes, while the rest use
        // colorizeLegacy with angle tags. The legend explains that square brackets mark required
        // arguments and angle brackets optional ones. The plain empty string is sent as it is, as
        // a spacer line.
        final String[] message = {
            Text.colorize("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"),
            "",
            Text.colorizeLegacy("<aqua>/mythicrpg archetypes set [name] [group] [archetype] <gray>- <white>Sets player to a given archetype."),
            Text.colorizeLegacy("<aqua>/mythicrpg archetypes remove [name] [group] <gray>- <white>Removes archetype from the player."),
            Text.colorizeLegacy("<aqua>/mythicrpg archetype list <player> <gray>- <white>List archetypes and player level progress."),
            Text.colorizeLegacy("<aqua>/mythicrpg archetype info [name] [group] <gray>- <white>Show a player's active archetype info.")
        };
        CommandHelper.sendCommandMessage(sender, message);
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
        return "archetypes";
    }

    @Override
    public String[] getAliases() {
        // These aliases are alternatives to the name returned by getName, so "a" and "archetype"
        // reach the same node as "archetypes".
        return new String[] {
            "a",
            "archetype"
        };
    }
}

/*
 * Root "archetype" command (alias "archetypes") that registers eight subcommands. When run with no
 * subcommand, it prints a fixed colored help list to the sender.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.List;

import org.bukkit.command.CommandSender;

public class ClassCommand extends Command<MythicRPG> {
    public ClassCommand(MythicRPG plugin) {
        super(plugin);
        // Each subcommand is constructed with this command as its parent.
        this.addSubCommands(new Command[]{new ClassInfoCommand(this), new ClassListCommand(this), new ChooseCommand(this), new ClassMenuCommand(this), new ClassTalentsCommand(this), new ClassResetCommand(this), new ClassUnlockCommand(this), new ClassExperienceCommand(this)});
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        // Each help line's color tags are converted to legacy color codes by colorizeLegacy before
        // sending. The list names choose, info, list, talents and reset.
        String[] messages = new String[]{Text.colorizeLegacy("  <gray>Arguments: <gold>[] <white>= Required<gray>, <yellow><> <white>= Optional"), "", Text.colorizeLegacy("<aqua>/class choose [class]<gray>- <white>Chooses which class you'd like"), Text.colorizeLegacy("<aqua>/class info <gray>- <white>Gives info about your current class"), Text.colorizeLegacy("<aqua>/class list <gray>- <white>Lists all available classes"), Text.colorizeLegacy("<aqua>/class talents <gray>- <white>View your class talent tree"), Text.colorizeLegacy("<aqua>/class reset [group]<gray>- <white>Resets your current class talent tree")};
        CommandHelper.sendCommandMessage(sender, messages);
        return true;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    public String getPermissionNode() {
        return "mythicrpg.command.class";
    }

    /**
     * True because the help output reads no player state.
     */
    public boolean isConsoleFriendly() {
        return true;
    }

    public String getName() {
        return "archetype";
    }

    public String[] getAliases() {
        return new String[]{"archetypes"};
    }
}

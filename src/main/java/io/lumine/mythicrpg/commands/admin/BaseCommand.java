/*
 * Top of the admin command tree. It is built from the plugin itself and passes itself as the
 * parent to each of the ten child commands it registers: archetypes, experience, spells, points,
 * talents, profiles, menus, graveyards, reload and utilities. Running it directly does nothing
 * beyond sending a colorized help list to the sender. It uses the shared admin permission node and
 * may be run from the console.
 */
package io.lumine.mythicrpg.commands.admin;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.commands.admin.archetypes.ArchetypeCommand;
import io.lumine.mythicrpg.commands.admin.death.GraveyardsCommand;
import io.lumine.mythicrpg.commands.admin.experience.ExperienceCommand;
import io.lumine.mythicrpg.commands.admin.menus.MenusCommand;
import io.lumine.mythicrpg.commands.admin.points.PointsCommand;
import io.lumine.mythicrpg.commands.admin.profiles.ProfilesCommand;
import io.lumine.mythicrpg.commands.admin.spells.SpellsCommand;
import io.lumine.mythicrpg.commands.admin.talents.TalentsCommand;
import io.lumine.mythicrpg.commands.admin.utils.UtilsCommand;

import java.util.List;

import org.bukkit.command.CommandSender;

public class BaseCommand extends Command<MythicRPG> {

    public BaseCommand(MythicRPG plugin) {
        super(plugin);

        // Each child is built with this instance as its parent. ReloadCommand, for one, later
        // calls getPlugin() without ever receiving the plugin directly.
        addSubCommands(
                new ArchetypeCommand(this),
                new ExperienceCommand(this),
                new SpellsCommand(this),
                new PointsCommand(this),
                new TalentsCommand(this),
                new ProfilesCommand(this),
                new MenusCommand(this),
                new GraveyardsCommand(this),
                new ReloadCommand(this),
                new UtilsCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Each line is passed through Text.colorizeLegacy, which handles the angle-bracket color
        // tags. The empty string produces a blank spacer line before the reload entry.
        final String[] messages = {
            Text.colorizeLegacy("<aqua>/rpg archetypes<gray> - <white>List and set archetypes."),
            Text.colorizeLegacy("<aqua>/rpg spells<gray> - <white>List, Learn, Interact with spells. "),
            Text.colorizeLegacy("<aqua>/rpg points<gray> - <white>Get, set, and modify points on a player."),
            Text.colorizeLegacy("<aqua>/rpg talents<gray> - <white>Invest or divest talent ranks on a player."),
            Text.colorizeLegacy("<aqua>/rpg profiles<gray> - <white>Set and modify a player's profiles."),
            Text.colorizeLegacy(""),
            Text.colorizeLegacy("<yellow>/rpg reload<gray>- <white>Reload the plugin."),
        };
        // The help lines are handed to CommandHelper in one array, so they go out in the order
        // listed.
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
    public String getName() {
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }
}

/*
 * Sets a player's count of one point type to an exact number, driven by "/rpg points set".
 * onCommand parses the silent flag, then checks argument count, online player, active profile,
 * point type and amount in that order. It stops at the first failure with an error and returns
 * true. The profile changes only through setPoints, after every check passes, and the confirmation
 * reports the point type and the new value. Tab completion suggests player names, then point type
 * names.
 */
package io.lumine.mythicrpg.commands.admin.points;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetPointsCommand extends Command<MythicRPG> {

    public SetPointsCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    /**
     * Handles commands like:
     * /rpg points set [-s] [player] [type] [amount]
     *
     * @param sender The {@link CommandSender} sending the command
     * @param args   The arguments sent with the command.
     * @return true if the command was handled properly, otherwise false
     */
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        var parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
        args = parsedArgs.args();
        boolean optSilent = parsedArgs.silent();

        // Player, point type and amount are required, and any extra arguments are ignored.
        if (args.length < 3) {
            CommandHelper.sendError(sender, "/rpg points set [-s] [player] [type] [amount] " + "<gray>- <white>Set a players specified point count.");
            return true;
        }

        // Only online players are found by name, so an offline name stops here with the not-found
        // error.
        var player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        var profileWrapper = getPlugin().getProfileManager().getProfile(player);

        // Without an active profile there is nothing to set, so the command ends before the point
        // type is even looked up.
        if (profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }

        Profile profile = profileWrapper.getActiveProfile().get();

        Optional<PointType> maybePoint = getPlugin().getAttributePointManager().getPointType(args[1]);
        if (maybePoint.isEmpty()) {
            CommandHelper.sendError(sender, "Point type not found.");
            return true;
        }
        PointType pointType = maybePoint.get();

        // For example, "20" goes on to set the count to 20, while a non-numeric value stops here
        // with no change to the profile.
        OptionalInt amount = Numbers.parseInteger(args[2]);
        if (amount.isEmpty()) {
            CommandHelper.sendError(sender, "Invalid amount specified.");
            return true;
        }

        // Unlike the remove command, the parsed amount goes to setPoints rather than removePoints.
        // This is the only state change in the command.
        profile.setPoints(pointType, amount.getAsInt());

        // The confirmation names the point type and the amount but not the player, and it is sent
        // only when the silent flag is absent.
        String[] response = new String[]{ChatColor.AQUA + pointType.getDisplayName() + ChatColor.AQUA + " points have been set to: " + ChatColor.WHITE + amount.getAsInt()};
        if (!optSilent) CommandHelper.sendCommandMessage(sender, response);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {

        if (args.length == 1) {
            // Suggestions cover only the player and point type positions. The amount position gets
            // an empty list.
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), 2);
        } else if (args.length == 2) {
            return CollectionUtils.filterMatches(args[1], getPlugin().getAttributePointManager().getPointTypeNames().stream().toList(), 2);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String getPermissionNode() {
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "set";
    }
}

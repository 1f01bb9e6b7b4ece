/*
 * Refunds the points a player has spent in one point type, driven by "/rpg points reset". After
 * the silent flag is parsed, onCommand validates the player, the active profile and the point
 * type. It then asks the profile to reset that type and checks for a refund discrepancy. Each
 * failure sends an error and returns true. The success message goes out only when there is no
 * discrepancy and the silent flag is absent. Tab completion offers online player names, then point
 * type names.
 */
package io.lumine.mythicrpg.commands.admin.points;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfilePointRefundDiscrepancy;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ResetPointsCommand extends Command<MythicRPG> {

    public ResetPointsCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    /**
     * Handles commands like:
     * /rpg points reset [-s] [player] [type]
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

        // Two arguments are needed, the player and the point type. No amount is taken, because the
        // whole allocation for the type is refunded.
        if (args.length < 2) {
            CommandHelper.sendError(sender, "/rpg points reset [-s] [player] [type]" + "<gray>- <white>Refund all points spent from the specified point type.");
            return true;
        }

        var player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        var profileWrapper = getPlugin().getProfileManager().getProfile(player);
        // A missing wrapper and a wrapper without an active profile both lead to the same
        // no-active-profile error.
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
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
        // A false result from resetPointType is reported as nothing to refund for this type, and
        // nothing after it runs.
        if (!profile.resetPointType(pointType)) {
            CommandHelper.sendError(sender, "No spent points were found for that point type.");
            return true;
        }

        // This check happens only after resetPointType has already run, and nothing here undoes
        // that reset. The error gives both totals, for example "available 12 but immutable earned
        // 10", and points the admin to saved talent allocations.
        Optional<ProfilePointRefundDiscrepancy> discrepancy = profile.getPointRefundDiscrepancy(pointType);
        if (discrepancy.isPresent()) {
            ProfilePointRefundDiscrepancy result = discrepancy.get();
            CommandHelper.sendError(sender, "Point refund discrepancy for "
                    + pointType.getDisplayName() + ": available " + result.availablePoints()
                    + " but immutable earned " + result.immutableEarnedPoints()
                    + ". Check saved talent allocations.");
            // A discrepancy ends the command with an error even in silent mode, and the success
            // message is skipped.
            return true;
        }

        // Silent mode hides only this confirmation. Every error above is still sent.
        if (!optSilent) {
            CommandHelper.sendCommandMessage(sender, new String[]{ChatColor.AQUA + "You reset " + ChatColor.GOLD + profileWrapper.getName() + ChatColor.AQUA + "'s " + ChatColor.GOLD + pointType.getDisplayName() + ChatColor.AQUA + " point allocations."});
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {

        if (args.length == 1) {
            // Suggestions follow the argument order: player names first, then point type names,
            // then nothing.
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
        return "reset";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"refund"};
    }
}

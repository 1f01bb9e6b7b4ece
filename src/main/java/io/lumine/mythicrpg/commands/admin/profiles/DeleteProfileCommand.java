/*
 * Handles the admin subcommand that deletes one profile slot of an online player. onCommand
 * handles an optional silent flag, then checks in turn the argument count, that the named player
 * is online, that the player has a loaded profile wrapper, that the slot parses as an integer, and
 * that the wrapper grants delete access. It sends an error and stops at the first check that
 * fails. Only after every check passes does it call deleteProfile and report the outcome. Tab
 * completion offers online player names for the first argument.
 */
package io.lumine.mythicrpg.commands.admin.profiles;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.ProfileAccess;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeleteProfileCommand extends Command<MythicRPG> {

    public DeleteProfileCommand(final Command<MythicRPG> parent) {
        super(parent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {

        final CommandHelper.ParsedArgs parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
        // args is rebound to the parser's result, so the length check and indexes 0 and 1 below
        // read the array left after the silent flag is handled. For an input of a name followed by
        // 2, args[0] is the name and args[1] is 2.
        args = parsedArgs.args();
        final boolean optSilent = parsedArgs.silent();

        if (args.length < 2) {
            CommandHelper.sendError(sender,
                "/rpg profile delete [player] [slot]" + "<gray>- <white>Deletes a player's profile.");
            return true;
        }

        // Bukkit.getPlayer finds only online players, so an offline target falls into the
        // not-found error.
        final Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        // Fetch the player's profile
        final ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }

        final OptionalInt maybeInt = Numbers.parseInteger(args[1]);
        if (maybeInt.isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.PROFILE_ERROR_INVALID_SLOT_NUMBER);
            return true;
        }

        // Access is checked before deleting, so a refused slot sends the wrapper's own message and
        // deleteProfile is never called.
        final ProfileAccess access = profileWrapper.getProfileDeleteAccess(maybeInt.getAsInt());
        if (!access.isAllowed()) {
            RPGLang.sendError(sender, access.getMessage());
            return true;
        }

        // The slot is read again from the same OptionalInt, so the slot that was checked is the
        // slot that is deleted.
        if (!profileWrapper.deleteProfile(maybeInt.getAsInt())) {
            RPGLang.sendError(sender, RPGLang.LangKey.PROFILE_ERROR_DELETE_FAILED);
            return true;
        }

        final String[] response = {ChatColor.AQUA + "Profile deleted."};
        // Silent hides only the success line; every error above is still sent.
        if (!optSilent) {
            CommandHelper.sendCommandMessage(sender, response);
        }
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0],
                Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), 2);
        }
        return Collections.emptyList();
    }

    @Override
    public @Nullable String getPermissionNode() {
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public @NotNull String getName() {
        return "delete";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"d"};
    }
}

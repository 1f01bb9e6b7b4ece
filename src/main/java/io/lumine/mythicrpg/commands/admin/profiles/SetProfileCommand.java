/*
 * Handles the admin subcommand that switches an online player's active profile to a given slot.
 * onCommand runs the same checks in the same order as the delete command: optional silent flag,
 * argument count, online player, loaded profile wrapper, integer slot, and switch access from the
 * wrapper. The switch itself returns a future, so onCommand returns before the switch completes
 * and the result is reported from a callback.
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

public class SetProfileCommand extends Command<MythicRPG> {

    public SetProfileCommand(final Command<MythicRPG> parent) {
        super(parent);
    }

    @SuppressWarnings("deprecation")
    @Override 
    public boolean onCommand(CommandSender sender, String[] args) {

        final CommandHelper.ParsedArgs parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
        // From here args is the parser's output, so args[0] is the player name and args[1] is the
        // slot.
        args = parsedArgs.args();
        final boolean optSilent = parsedArgs.silent();

        if (args.length < 2) {
            CommandHelper.sendError(sender, 
                "/rpg profile set [player] [slot]" 
                + "<gray>- <white>Set a player's active profile.");
            return true;
        }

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

        // Switch access is requested from the wrapper before any switch starts, so a refused slot
        // sends the wrapper's message and switchActiveProfile is never called.
        final ProfileAccess access = profileWrapper.getProfileSwitchAccess(maybeInt.getAsInt());
        if (!access.isAllowed()) {
            RPGLang.sendError(sender, access.getMessage());
            return true;
        }

        // The true returned below only means the command was handled; whether the switch worked is
        // known only when this callback receives the future's boolean.
        profileWrapper.switchActiveProfile(maybeInt.getAsInt())
            .thenAcceptSync(switched -> {
                if (!switched) {
                    // Failure is reported even with the silent flag; silent hides only the success
                    // line.
                    CommandHelper.sendError(sender, "Profile switch failed. Check the server log for details.");
                } else if (!optSilent) {
                    final String[] response = {ChatColor.AQUA + "Profile set."};
                    CommandHelper.sendCommandMessage(sender, response);
                }
            });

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
        return "set";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"s"};
    }
}

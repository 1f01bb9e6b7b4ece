/*
 * Sets an online player's level in one archetype group to an exact value in their active profile.
 * The command arguments are the player name, the group, and an integer. They pass through player
 * lookup, then active-profile lookup, then group resolution, then number parsing. The first
 * failure sends an error and stops. The command always returns true, so the framework never treats
 * the call as unhandled. Tab completion offers online player names first and then the group keys
 * loaded in that player's active profile.
 */
package io.lumine.mythicrpg.commands.admin.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LevelSetCommand extends Command<MythicRPG> {
    public LevelSetCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The silent flag is removed before any other step, and args is replaced by what remains.
        // Indices 0 to 2 below therefore count only the positional arguments, wherever the flag
        // appeared.
        var parsed = CommandHelper.parseOptionalSilentFlag(args);
        args = parsed.args();
        boolean optSilent = parsed.silent();

        // Fewer than three positional arguments shows the usage line. Any extra arguments after
        // the third are ignored.
        if (args.length < 3) {
            CommandHelper.sendError(sender, "/mythicrpg archetypes level set [name] [type] [amount]");
            return true;
        }

        // Bukkit resolves the name against online players only, so an offline player's name gives
        // null and the not-found error.
        Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        // Only the player's currently active profile is changed. Other profiles on the wrapper are
        // left untouched.
        ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        Optional<ArchetypeGroup> maybeArchetypeGroup = this.getPlugin().getArchetypeManager().getArchetypeGroup(args[1]);
        // A null result and an empty Optional are both reported as an invalid type.
        if (maybeArchetypeGroup != null && !maybeArchetypeGroup.isEmpty()) {
            ArchetypeGroup archetypeGroup = maybeArchetypeGroup.get();
            // Text that does not parse as an int is rejected. A parsed value goes straight to
            // setLevel with no bounds check here.
            OptionalInt amount = Numbers.parseInteger(args[2]);
            if (amount.isEmpty()) {
                CommandHelper.sendError(sender, "Invalid amount specified.");
                return true;
            } else {
                profile.setLevel(archetypeGroup, amount.getAsInt());
                // Silent mode hides only this success message. Every error above is still sent.
                if (!optSilent) {
                    CommandHelper.sendSuccess(sender, "Set " + archetypeGroup.getDisplayName() + " level to " + amount.getAsInt() + ".");
                }

                return true;
            }
        } else {
            CommandHelper.sendError(sender, "Invalid type specified.");
            return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // The value 2 is passed through to filterMatches as given.
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map((pl) -> pl.getName()).toList(), 2);
        } else {
            if (args.length == 2) {
                Player player = Bukkit.getPlayer(args[0]);
                if (player == null) {
                    return Collections.emptyList();
                }

                ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
                if (profileWrapper != null && !profileWrapper.getActiveProfile().isEmpty()) {
                    Profile profile = profileWrapper.getActiveProfile().get();
                    // Suggestions come from the keys the profile has loaded, not from every group
                    // the archetype manager knows.
                    return CollectionUtils.filterMatches(args[1], profile.getLoadedArchetypes().keySet(), 2);
                }

                // The message is sent to the sender during tab completion, and the method then
                // falls through to an empty suggestion list.
                CommandHelper.sendError(sender, "No profile currently loaded for player.");
            }

            return Collections.emptyList();
        }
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
        return "set";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"s"};
    }
}

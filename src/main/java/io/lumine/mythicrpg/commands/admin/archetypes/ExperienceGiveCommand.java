/*
 * Grants archetype experience to an online player's active profile. Arguments are read by position
 * as player name, archetype group and amount. Each is checked in that order, and the first failure
 * sends an error and stops, so nothing changes unless all three resolve. Tab completion suggests
 * online player names first, then the keys of that player's loaded archetypes.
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
import java.util.OptionalDouble;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ExperienceGiveCommand extends Command<MythicRPG> {

    public ExperienceGiveCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Fewer than three arguments prints the usage line. Any arguments past the third are
        // ignored.
        if (args.length < 3) {
            CommandHelper.sendError(sender, "/mythicrpg archetypes xp give [name] [type] [amount]");
            return true;
        }

        // Bukkit.getPlayer only finds players who are online, so an offline name ends the command
        // here.
        Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
        // getActiveProfile returns an Optional. The command needs an active profile to have
        // something to credit the experience to.
        if (profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }
        Profile profile = profileWrapper.getActiveProfile().get();

        Optional<ArchetypeGroup> archetypeGroup = getPlugin().getArchetypeManager().getArchetypeGroup(args[1]);
        // The group name in args[1] is resolved through the archetype manager. An unknown name
        // yields an empty Optional and the "Invalid type" error.
        if (archetypeGroup == null || archetypeGroup.isEmpty()) {
            CommandHelper.sendError(sender, "Invalid type specified.");
            return true;
        }
        final ArchetypeGroup group = archetypeGroup.get();

        // Text that Numbers.parseDouble cannot read gives an empty OptionalDouble. For example,
        // "10" parses to 10.0, so the confirmation reads "Gave 10.0 experience to " followed by
        // the group's display name, because Java prints a double with its fractional part.
        OptionalDouble amount = Numbers.parseDouble(args[2]);
        if (amount.isEmpty()) {
            CommandHelper.sendError(sender, "Invalid amount specified.");
            return true;
        }
        // The parsed amount goes unchanged to Profile.gainExperience for the chosen group. No
        // bounds are applied here, so negative values pass through as well.
        profile.gainExperience(group, amount.getAsDouble());
        CommandHelper.sendSuccess(sender, "Gave " + amount.getAsDouble() + " experience to " + group.getDisplayName() + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(player -> player.getName()).toList(), 2);
        }

        if (args.length == 2) {
            // The second completion depends on the first argument. If that argument does not name
            // an online player, no suggestions are returned.
            Player player = Bukkit.getPlayer(args[0]);
            if (player == null) return Collections.emptyList();

            ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
            if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
                CommandHelper.sendError(sender, "No profile currently loaded for player.");
                return Collections.emptyList();
            }

            Profile profile = profileWrapper.getActiveProfile().get();
            return CollectionUtils.filterMatches(args[1], profile.getLoadedArchetypes().keySet(), 2);
        }

        return Collections.emptyList();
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
        return "give";
    }

    @Override
    public String[] getAliases() {
        return new String[] {
                "g"
        };
    }
}

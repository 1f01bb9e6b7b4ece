/*
 * Adds a number of archetype levels to an online player's active profile by calling the profile's
 * level-up once per level. An optional silent flag is stripped before the positional player, group
 * and amount arguments are read, and it hides only the success message. Each argument is validated
 * in order, and the first failure sends an error and ends the command before anything changes. Tab
 * completion matches the experience give command: online player names, then the keys of that
 * player's loaded archetypes.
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

public class LevelGiveCommand extends Command<MythicRPG> {

    public LevelGiveCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {

        // The flag is parsed first and args is replaced with what remains. The length check and
        // the indexes below therefore see only the positional arguments.
        CommandHelper.ParsedArgs parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
        args = parsedArgs.args();
        // Silent mode does not affect the error messages below, which are sent regardless.
        final boolean optSilent = parsedArgs.silent();

        if (args.length < 3) {
            CommandHelper.sendError(sender, "/mythicrpg archetypes level give [name] [type] [amount]");
            return true;
        }

        Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }
        Profile profile = profileWrapper.getActiveProfile().get();

        Optional<ArchetypeGroup> maybeArchetypeGroup = getPlugin().getArchetypeManager().getArchetypeGroup(args[1]);
        if (maybeArchetypeGroup == null || maybeArchetypeGroup.isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_GROUP_INVALID);
            return true;
        }
        final ArchetypeGroup archetypeGroup = maybeArchetypeGroup.get();

        // Text that Numbers.parseInteger cannot read yields an empty OptionalInt and the "Invalid
        // amount" error.
        OptionalInt amount = Numbers.parseInteger(args[2]);
        if (amount.isEmpty()) {
            CommandHelper.sendError(sender, "Invalid amount specified.");
            return true;
        }

        // One levelUp call is made per requested level, so an amount of 3 makes three calls for
        // the group. Zero or a negative amount runs no iterations, yet the success message still
        // reports the number given.
        for (int i = 0; i < amount.getAsInt(); i++) {
            profile.levelUp(archetypeGroup);
        }

        // For an amount of 3 the message reads "Gave 3 levels to " plus the group's display name.
        // The int prints without a decimal part, unlike the double in the experience give command.
        if (!optSilent) CommandHelper.sendSuccess(sender, "Gave " + amount.getAsInt() + " levels to " + archetypeGroup.getDisplayName() + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(player -> player.getName()).toList(), 2);
        }

        if (args.length == 2) {
            final Player player = Bukkit.getPlayer(args[0]);
            if (player == null) return Collections.emptyList();
            final ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
            // The error is sent to the sender while completions are being computed, and an empty
            // suggestion list is returned.
            if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
                CommandHelper.sendError(sender, "No profile currently loaded for player.");
                return Collections.emptyList();
            }
            final Profile profile = profileWrapper.getActiveProfile().get();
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

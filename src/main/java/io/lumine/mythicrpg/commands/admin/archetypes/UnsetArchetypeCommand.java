/*
 * Removes the archetype held in one named group from an online player's active profile. onCommand
 * first strips an optional silent flag, then checks the argument count. It then finds the player
 * by name, requires an active profile, and looks the group up by name through the archetype
 * manager before calling removeArchetype. Each failed check sends an error and still returns true.
 * onTabComplete offers online player names for the first argument and archetype group keys for the
 * second.
 */
package io.lumine.mythicrpg.commands.admin.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnsetArchetypeCommand extends Command<MythicRPG> {

    public UnsetArchetypeCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The silent flag is taken out before anything else, so the length check and the
        // args[0]/args[1] reads below see only the positional arguments (player, then group).
        CommandHelper.ParsedArgs parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
        args = parsedArgs.args();
        boolean optSilent = parsedArgs.silent();

        // Check if we have the required args
        if (args.length < 2) {
            CommandHelper.sendError(sender, "/mythicrpg archetypes remove [name] [group]");
            return true;
        }

        // Load the player
        Player player = Bukkit.getPlayer(args[0]);
        // Bukkit.getPlayer only finds players who are online, so a player who is offline ends here
        // with the not-found error.
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
        // The check must come before the get() below, because calling get() on an empty Optional
        // would throw instead of replying.
        if (!profileWrapper.getActiveProfile().isPresent()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }

        Profile profile = profileWrapper.getActiveProfile().get();

        String archetypeGroupName = args[1];
        // The group name is used exactly as typed; the second tab-completion slot offers the keys
        // of the same getArchetypeGroups map.
        Optional<ArchetypeGroup> maybeGroup = getPlugin().getArchetypeManager().getArchetypeGroup(archetypeGroupName);
        if (!maybeGroup.isPresent()) {
            CommandHelper.sendError(sender, "That archetype group does not exist.");
            return true;
        }

        ArchetypeGroup group = maybeGroup.get();

        // The removal happens whether or not the silent flag is set; the flag only suppresses the
        // confirmation message below.
        profile.removeArchetype(group);

        String[] response = new String[1];
        response[0] = ChatColor.AQUA + "Your " + group.getDisplayName() + " has been reset.";

        if (!optSilent) CommandHelper.sendCommandMessage(sender, response);

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return switch (args.length) {
            // With one argument typed, the online player names are filtered against the partial
            // name; with two, the archetype group keys are filtered against the partial group.
            case 1 -> CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(player -> player.getName()).toList(), 2);
            case 2 -> CollectionUtils.filterMatches(args[1], getPlugin().getArchetypeManager().getArchetypeGroups().keySet(), 2);
            default -> Collections.emptyList();
        };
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
        return "remove";
    }
}

/*
 * Resets the talent tree of the sender's current archetype in a named group. Checks run in this
 * order: a group argument, a Player sender, a known group, a loaded profile, and an archetype
 * currently held in that group. resetCurrentTalentTree then returns a boolean that decides between
 * the "nothing to reset" error and the success message. Every path returns true, so usage problems
 * are reported by message only.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClassResetCommand extends Command<MythicRPG> {
    public ClassResetCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        // With no arguments the usage line is sent. Only the first argument is read.
        if (args != null && args.length >= 1) {
            // The pattern match both rejects non-player senders and binds player for the profile
            // lookup below.
            if (!(sender instanceof Player player)) {
                CommandHelper.sendError(sender, "This command can only be used by a player.");
                return true;
            } else {
                String strArchetypeGroup = args[0];
                Optional<ArchetypeGroup> maybeArchetypeGroup = this.getPlugin().getArchetypeManager().getArchetypeGroup(strArchetypeGroup);
                if (maybeArchetypeGroup.isEmpty()) {
                    CommandHelper.sendError(sender, "That type of archetype does not exist.");
                    return true;
                } else {
                    ArchetypeGroup group = maybeArchetypeGroup.get();
                    String groupDisplayName = group.getDisplayName();
                    ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
                    if (profileWrapper.getActiveProfile().isEmpty()) {
                        CommandHelper.sendError(sender, "No profile currently loaded for player.");
                        return true;
                    } else {
                        Profile profile = profileWrapper.getActiveProfile().get();
                        // Holding no archetype in the group is reported separately from holding
                        // one with nothing to reset.
                        if (profile.getCurrentArchetype(group).isEmpty()) {
                            CommandHelper.sendError(sender, "You do not currently have a " + groupDisplayName);
                            return true;
                        } else if (!profile.resetCurrentTalentTree(group)) {
                            CommandHelper.sendError(sender, "Your current " + groupDisplayName + " has no resettable talent tree.");
                            return true;
                        } else {
                            CommandHelper.sendSuccess(sender, "Reset your " + groupDisplayName + " talent tree.");
                            return true;
                        }
                    }
                }
            }
        } else {
            CommandHelper.sendError(sender, "/archetype reset <group>");
            return true;
        }
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Offers every group key without filtering by what has been typed, unlike the other
            // subcommands, which use filterMatches.
            return this.getPlugin().getArchetypeManager().getArchetypeGroups().keySet().stream().toList();
        } else {
            return List.of();
        }
    }

    public String getPermissionNode() {
        return null;
    }

    public boolean isConsoleFriendly() {
        return false;
    }

    public String getName() {
        return "reset";
    }
}

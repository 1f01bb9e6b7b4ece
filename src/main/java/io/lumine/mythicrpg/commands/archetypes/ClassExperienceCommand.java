/*
 * Looks up the sender's active profile and sends an error when none is loaded. Otherwise it
 * returns true with no further output.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClassExperienceCommand extends Command<MythicRPG> {
    public ClassExperienceCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        // The sender is cast to Player without a type check, which matches isConsoleFriendly
        // returning false.
        Player player = (Player)sender;
        ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        } else {
            return true;
        }
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    public String getPermissionNode() {
        return "mythicrpg.command.class.experience";
    }

    public boolean isConsoleFriendly() {
        return false;
    }

    public String getName() {
        return "experience";
    }
}

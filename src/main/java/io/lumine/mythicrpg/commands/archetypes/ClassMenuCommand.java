/*
 * Opens the main menu for the sender's active profile when a player runs this subcommand. The
 * sender must be a player and must have a profile wrapper holding an active profile; otherwise an
 * error is sent. Every path returns true, so failures are reported only by the error message. Tab
 * completion offers nothing, and the subcommand is declared unusable from the console.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the plugin's main menu, where the sender's archetypes are shown, for the sender's active
 * profile.
 */
public class ClassMenuCommand extends Command<MythicRPG> {
    public ClassMenuCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        // The console and command blocks are refused, since the menu needs a player to open for.
        if (!(sender instanceof Player player)) {
            CommandHelper.sendError(sender, "This command can only be used by a player.");
            return true;
        }
        ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
        // Covers both a player whose profiles are not loaded and a loaded wrapper with no active
        // profile.
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        }
        Profile profile = profileWrapper.getActiveProfile().get();
        // The profile is passed alongside the player so the menu shows that profile's data.
        this.getPlugin().getMenuManager().getMainMenu().open(player, profile);
        return true;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // The subcommand takes no arguments.
        return Collections.emptyList();
    }

    public String getPermissionNode() {
        return "mythicrpg.command.class.menu";
    }

    public boolean isConsoleFriendly() {
        return false;
    }

    public String getName() {
        return "menu";
    }
}

/*
 * Implements the "skillbar" subcommand, which shows or hides the quick-cast bar on the player's
 * active profile. "show" enables the bar, "hide" terminates it, and with no argument it toggles
 * based on whether the bar is hidden. Any other argument, or a profile without a quick-caster,
 * makes the method return false.
 */
package io.lumine.mythicrpg.commands.spells;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SkillBarCommand extends Command<MythicRPG> {

    public SkillBarCommand(MythicRPG plugin) {
        super(plugin);
    }

    public SkillBarCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        var profileWrapper = getPlugin().getProfileManager().getProfile((Player) sender);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        }
        var profile = profileWrapper.getActiveProfile().get();

        // The quick-caster is optional on a profile, so a missing one gets an error and returns
        // false instead of true.
        if (!profile.getQuickcaster().isPresent()) {
            CommandHelper.sendError(sender, "Your hotbar is currently unavailable.");
            return false;
        }
        var ab = profile.getQuickcaster().get();
        if (args.length > 0) {
            // The argument match is exact and case-sensitive. "Show" or "HIDE" fall through to the
            // final branch and return false.
            if (args[0].equals("show"))
                ab.enable();
            else if (args[0].equals("hide"))
                ab.terminate();
            else
                return false;
        } else {
            // With no argument the bar's hidden state decides the action, so repeated calls switch
            // it on and off in turn.
            if (ab.isHidden())
                ab.enable();
            else
                ab.terminate();
        }

        return true;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "skillbar";
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.actionbar";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

}

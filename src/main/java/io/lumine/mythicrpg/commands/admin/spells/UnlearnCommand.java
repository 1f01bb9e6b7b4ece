/*
 * Admin subcommand that removes a named spell from a player's active profile. With one argument
 * the spell is removed from the sender's own profile; with two, the first names an online player
 * whose profile is used instead. onCommand picks the profile, looks the skill up in the skill
 * manager and calls forgetSpell, sending an error and stopping at each failed step. Tab completion
 * offers online player names, then spells from the sender's profile.
 */
package io.lumine.mythicrpg.commands.admin.spells;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class UnlearnCommand extends Command<MythicRPG> {

    public UnlearnCommand(Command<MythicRPG> parent) {
        super(parent);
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
        return "unlearn";
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Stays null for a console sender until a player argument supplies a profile.
        Profile profile = null;
        String strSkill = "";

        // A player sender's own profile is loaded before the arguments are read, so a player
        // without an active profile gets this error even when naming another target.
        if (sender instanceof Player player) {
            var profileWrapper = getPlugin().getProfileManager().getProfile(player);
            if (profileWrapper.getActiveProfile().isEmpty()) {
                CommandHelper.sendError(sender, "No profile currently loaded for player.");
                return true;
            }
            profile = profileWrapper.getActiveProfile().get();
        }

        if (args == null || args.length == 0) {
            CommandHelper.sendError(sender, "/mythicrpg s unlearn <player> [spell]<gray> - <white>Unlearn a spell.");
            return true;
        }

        // A single argument unlearns the spell from the sender's own profile
        if (args.length == 1) {
            strSkill = args[0];
        } else {
            // With two or more arguments the named player's profile replaces the sender's, and any
            // argument after the second is ignored.
            var player = Bukkit.getPlayer(args[0]);
            if (player == null) {
                RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
                return true;
            }
            var profileWrapper = getPlugin().getProfileManager().getProfile(player);
            if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
                CommandHelper.sendError(sender, "No profile currently loaded for player.");
                return true;
            }

            profile = profileWrapper.getActiveProfile().get();
            strSkill = args[1];
        }

        // Reached only by a console sender using the one-argument form, because every other path
        // has either set a profile or returned. The method then returns false without a message.
        if (profile == null)
            return false;

        // The skill is resolved through the skill manager, so any known skill id passes this check
        // whether or not the profile has learned it.
        var skill = getPlugin().getSkillManager().getSkill(strSkill);

        if (skill.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "That spell doesn't exist.");
            return true;
        }

        profile.forgetSpell(skill.get());
        // The confirmation uses the profile's name, which in the one-argument form is the sender's
        // own.
        sender.sendMessage("You unlearned the spell " + skill.get().getDisplayName() + " for " + profile.getName() + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            var players = Bukkit.getOnlinePlayers()
                    .stream()
                    .map(Player::getName)
                    .collect(Collectors.toList());
            return StringUtil.copyPartialMatches(args[0], players, new ArrayList<>());
        }
        // Suggests spells from the sender's own active profile, whatever player the first argument
        // names, so a console sender gets none.
        if (args.length == 2 && sender instanceof Player) {
            var profileWrapper = getPlugin().getProfileManager().getProfile(((Player) sender));
            if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
                RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
                return Collections.emptyList();
            }
            var profile = profileWrapper.getActiveProfile().get();
            return StringUtil.copyPartialMatches(args[1], profile.getLearnedSkills().keySet().stream().toList(), Lists.newArrayList());
        }

        return Collections.emptyList();
    }
}

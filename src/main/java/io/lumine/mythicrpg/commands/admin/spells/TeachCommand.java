/*
 * Admin subcommand that adds a named spell at a chosen level to an online player's active profile,
 * passing SpellSource.ADMIN and the sender's name with it. onCommand first separates an optional
 * silent flag through CommandHelper. It then resolves the player, the profile, the level and the
 * skill in turn before calling learnSpell. Silent mode suppresses each message guarded by
 * optSilent. Tab completion offers online player names, then skill ids from the skill manager.
 */
package io.lumine.mythicrpg.commands.admin.spells;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.skills.SpellSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class TeachCommand extends Command<MythicRPG> {

    public TeachCommand(Command<MythicRPG> parent) {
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
        return "teach";
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // All argument checks below read the array returned here, not the raw one.
        var parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
        args = parsedArgs.args();
        var optSilent = parsedArgs.silent();
        if (args.length < 2) {
            if (!optSilent) CommandHelper.sendError(sender, "/mythicrpg s teach <player> [spell] [level]<gray>- <white>Teach a spell.");
            return true;
        }

        var player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            if (!optSilent) RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        var profileWrapper = getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        }
        var profile = profileWrapper.getActiveProfile().get();
        var strSkill = args[1];
        // The level stays 1 when neither a third argument nor a "spell:level" suffix is given.
        int level = 1;
        try {
            if (args.length > 2)
                level = Integer.parseInt(args[2]);

            // "spell:level" overrides a separately given level
            if (strSkill.contains(":")) {
                // Example: "fireball:3" with a third argument of 5 teaches fireball at level 3.
                // "fireball:" splits into one element, so split[1] throws and ends in the
                // invalid-level error, as a non-numeric level does.
                var split = strSkill.split(":");
                strSkill = split[0];
                level = Integer.parseInt(split[1]);
            }
        } catch (Throwable ex) {
            if (!optSilent) RPGLang.sendError(sender, RPGLang.LangKey.SPELL_ERROR_INVALID_LEVEL);
            return true;
        }
        var skill = getPlugin().getSkillManager().getSkill(strSkill);
        if (skill.isEmpty()) {
            if (!optSilent) RPGLang.sendError(sender, RPGLang.LangKey.SPELL_ERROR_NOT_FOUND);
            return true;
        }

        // The profile is changed only after every check has passed, so a bad argument leaves it
        // untouched.
        profile.learnSpell(skill.get(), level, SpellSource.ADMIN, sender.getName());
        if (!optSilent) sender.sendMessage("You taught the skill " + skill.get().getDisplayName() + " to " + profileWrapper.getName() + ".");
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
        if (args.length == 2) {
            // Second-argument suggestions come from every skill id in the skill manager's list,
            // whatever the target already knows.
            return StringUtil.copyPartialMatches(args[1], getPlugin().getSkillManager().getSkillList().keySet(), new ArrayList<>());
        }
        return Collections.emptyList();
    }
}

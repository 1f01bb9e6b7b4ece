/*
 * Admin subcommand that prints the level and every source of one named spell in an online player's
 * active profile. onCommand checks the arguments, the player, the active profile and the spell in
 * that order, and stops at the first failure. It then sends a header, the details and a footer
 * through CommandHelper. Tab completion offers online player names first, then spell ids.
 */
package io.lumine.mythicrpg.commands.admin.spells;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.ProfileSpellData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class InfoCommand extends Command<MythicRPG> {

    public InfoCommand(Command<MythicRPG> parent) {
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
        return "info";
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Needs both a player name and a spell id; with fewer arguments it returns true and sends
        // nothing.
        if (args.length < 2) {
            return true;
        }

        var player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        var profileWrapper = getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }

        var profile = profileWrapper.getActiveProfile().get();
        var spellName = args[1];

        // The second argument is looked up as a key of the learned-skills map, not through the
        // skill manager, so only spells the profile already holds are accepted.
        if (!profile.getLearnedSkills().containsKey(spellName)) {
            CommandHelper.sendError(sender, "Player does not know that spell");
            return true;
        }

        var spellData = profile.getLearnedSkills().get(spellName);
        CommandHelper.sendCommandHeader(sender);
        // These lines use angle-bracket colour tags passed to CommandHelper.sendSuccess, unlike
        // the ChatColor codes that GetCommand builds itself.
        CommandHelper.sendSuccess(sender, "<gold><bold>Spell Info for <green>" + spellName + "<gray>:");
        CommandHelper.sendSuccess(sender, "<yellow>Level<gray>: <white>" + spellData.getLevel());
        CommandHelper.sendSuccess(sender, "<yellow>Sources<gray>:");
        for (ProfileSpellData.SpellSourceData source : spellData.getSources()) {
            // Each source prints as its source value, a space, its data as given, then its level
            // in brackets.
            CommandHelper.sendSuccess(sender, "<gray>- <white>" + source.getSource() + " " + source.getSourceData() + " <gray>(Level " + source.getLevel() + ")");
        }

        CommandHelper.sendCommandFooter(sender);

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
        // Spell suggestions come from the sender's own active profile, not from the player named
        // in the first argument, so a console sender gets none.
        if (args.length == 2 && sender instanceof Player) {
            var profileWrapper = getPlugin().getProfileManager().getProfile(((Player) sender));
            // The error goes to the sender during tab completion as well, and the result is no
            // suggestions.
            if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
                RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
                return Collections.emptyList();
            }
            var profile = profileWrapper.getActiveProfile().get();
            // Suggestions are the learned spell ids that start with the typed text, ignoring case.
            return StringUtil.copyPartialMatches(args[1], profile.getLearnedSkills().keySet().stream().toList(), Lists.newArrayList());
        }

        return Collections.emptyList();
    }
}

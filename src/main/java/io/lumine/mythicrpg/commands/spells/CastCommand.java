/*
 * Implements the root "/cast" command. A first argument that is not a registered subcommand is
 * treated as a spell name and cast from the player's active profile. The list and skillbar
 * subcommands are always registered. Bind and bindings are added only if bindings were enabled
 * when the command was constructed. An optional "-s" flag is stripped before the arguments are
 * read and suppresses the usage, success and unknown-spell messages.
 */
package io.lumine.mythicrpg.commands.spells;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

public class CastCommand extends Command<MythicRPG> {

    public CastCommand(MythicRPG plugin) {
        super(plugin);
        addSubCommands(
                new ListCommand(this),
                new SkillBarCommand(this)
        );
        // The bindings setting is read once here, so bind and bindings stay registered or absent
        // until the command object is rebuilt.
        if (getPlugin().getProfileManager().getCastingManager().getPlayersCanUseBindings()) {
            addSubCommands(
                    new BindCommand(this),
                    new BindingsCommand(this)
            );
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        // The silent flag is removed first, so args[0] below is the spell name even when "-s" came
        // before it.
        var parsedArgs = CommandHelper.parseOptionalSilentFlag(args);
        args = parsedArgs.args();
        var optSilent = parsedArgs.silent();
        // In silent mode a missing spell name ends the command without any message.
        if (args.length < 1) {
            if (!optSilent)
                CommandHelper.sendError(sender, "/cast [-s] <spell>");
            return true;
        }

        var player = (Player) sender;
        var profileWrapper = getPlugin().getProfileManager().getProfile(player);
        // This error is sent even in silent mode, because the silent flag is not checked here.
        if (profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }

        var profile = profileWrapper.getActiveProfile().get();
        // The spell is resolved through the profile rather than the global skill manager, so only
        // spells this profile can cast are found.
        var skill = profile.getCastableSpell(args[0]).orElse(null);

        if (skill != null) {
            // The success message depends on the result of executeAsActive. When it returns false,
            // the player is sent nothing from here.
            if (skill.executeAsActive()) {
                // Send success message manually after executed as active
                if (!optSilent)
                    RPGLang.sendSuccess(sender, RPGLang.LangKey.SPELL_CAST_SUCCESS, skill.getSkill().getInternalName());
            }
        } else if (!optSilent) {
            // An unknown or uncastable spell name gets this error unless silent mode is on.
            RPGLang.sendError(sender, RPGLang.LangKey.SPELL_CAST_FAILED_UNKNOWN);
        }

        return true;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        if (args.length == 1) {
            var profileWrapper = getPlugin().getProfileManager().getProfile((Player) sender);
            if (profileWrapper.getActiveProfile().isEmpty()) {
                CommandHelper.sendError(sender, "No profile currently loaded for player.");
                return Collections.emptyList();
            }
            var profile = profileWrapper.getActiveProfile().get();

            // Skill keys are lowercased before prefix matching, so suggestions appear in lowercase
            // whatever the case of the stored names.
            List<String> list = StringUtil.copyPartialMatches(args[0],
                    profile.getLoadedActiveSkills().keySet().stream().map(key -> key.toLowerCase()).toList(),
                    Lists.newArrayList());
            // "bind" and "list" are appended after filtering, so they appear for every first
            // argument, whatever prefix has been typed.
            list.add("bind");
            list.add("list");
            return list;
        }
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.cast";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }
}

/*
 * Implements the "list" subcommand of /cast, which sends the player the display names of every
 * skill loaded as active on their current profile. The names are joined into one comma-separated
 * colored line, or replaced by a red notice when there are none. Tab completion offers the same
 * skill keys for the first argument. No permission node is set.
 */
package io.lumine.mythicrpg.commands.spells;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

public class ListCommand extends Command<MythicRPG> {
    public ListCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        // Without an active profile there is no skill map to read, so the player is told and
        // nothing is listed.
        var profileWrapper = getPlugin().getProfileManager().getProfile((Player) sender);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        }
        var profile = profileWrapper.getActiveProfile().get();

        // The heading is sent as its own message before the names.
        sender.sendMessage(Text.colorizeLegacy("<gold><bold>Spells you can cast: "));
        var message = "";
        // Each display name is colored green and followed by a gray ", " separator.
        if (profile.getLoadedActiveSkills().size() > 0) {
            for (var s : profile.getLoadedActiveSkills().values()) {
                message = message.concat(Text.colorizeLegacy("<green>" + s.getSkill().getDisplayName() + "<gray>, "));
            }
            // The two characters removed here are the ", " added after the last name. For skills A
            // and B, "A, B, " becomes "A, B" with the color codes kept. Only the non-empty branch
            // trims, since the empty branch appends no separator.
            message = message.substring(0, message.length() - 2);
        } else
            message = Text.colorizeLegacy("<red>You don't know any spells.");
        // One message holds either the joined names or the no-spells notice.
        sender.sendMessage(message);
        return true;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        if (args.length == 1) {
            var profileWrapper = getPlugin().getProfileManager().getProfile((Player) sender);
            if (profileWrapper.getActiveProfile().isEmpty()) {
                return Collections.emptyList();
            }
            var profile = profileWrapper.getActiveProfile().get();

            // The suggestions are the raw skill keys, not the display names shown by the command.
            return StringUtil.copyPartialMatches(args[0],
                    profile.getLoadedActiveSkills().keySet(), Lists.newArrayList());
        }
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "list";
    }

    @Override
    public String getPermissionNode() {
        // With no permission node, any player who can reach /cast can run this subcommand.
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

}

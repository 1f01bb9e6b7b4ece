/*
 * Prints a report about one player's current archetype within a named group. The online player,
 * the active profile, the group and the current archetype are resolved in turn, and each missing
 * piece ends the command with its own error. Profile data for that archetype is then found and its
 * target experience computed. The fields are sent between the shared command header and footer,
 * with experience progress formatted by a static helper on ListArchetypeCommand. Tab completion
 * offers online player names, then every archetype group key known to the archetype manager.
 */
package io.lumine.mythicrpg.commands.admin.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.experience.ExperienceFormatting;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InfoArchetypeCommand extends Command<MythicRPG> {

    public InfoArchetypeCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Two positional arguments are required: the player name, then the group name.
        if (args.length < 2) {
            CommandHelper.sendError(sender, "/mythicrpg archetype info [name] [group]");
            return true;
        }

        Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        // The group lookup does not depend on the player. Only whether the player has an archetype
        // in that group does.
        Optional<ArchetypeGroup> maybeGroup = getPlugin().getArchetypeManager().getArchetypeGroup(args[1]);
        if (maybeGroup.isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_GROUP_INVALID);
            return true;
        }
        ArchetypeGroup group = maybeGroup.get();

        Optional<Archetype> maybeArchetype = profile.getCurrentArchetype(group);
        // A valid group may still have no archetype selected for this profile. That case gets its
        // own message naming both the player and the group.
        if (maybeArchetype.isEmpty()) {
            CommandHelper.sendError(sender, player.getName() + " does not have an active archetype in group " + group.getDisplayName() + ".");
            return true;
        }
        Archetype archetype = maybeArchetype.get();

        // Optional.or evaluates its supplier only when the current-data lookup is empty. So
        // getArchetypeData, given the archetype already resolved above, is a fallback and is not
        // called otherwise.
        Optional<ProfileArchetypeData> maybeData = profile.getCurrentArchetypeData(group)
                .or(() -> profile.getArchetypeData(group, archetype));
        if (maybeData.isEmpty()) {
            CommandHelper.sendError(sender, "No archetype data found for " + player.getName() + ".");
            return true;
        }

        ProfileArchetypeData data = maybeData.get();
        // This is called on the data object with the resolved archetype before any line is sent.
        // The level and experience lines below therefore read the data after this step.
        data.calculateTargetExperience(archetype);

        CommandHelper.sendCommandHeader(sender);
        // Each line is built by concatenating ChatColor constants with text. The empty string
        // after GOLD makes the expression a String before BOLD is appended.
        sender.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Archetype Information for " + ChatColor.GREEN + player.getName() + ChatColor.GOLD + ":");
        sender.sendMessage(ChatColor.AQUA + "Group" + ChatColor.GRAY + ": " + ChatColor.WHITE + group.getDisplayName() + ChatColor.GRAY + " (" + ChatColor.WHITE + group.getPropertyNode() + ChatColor.GRAY + ")");
        sender.sendMessage(ChatColor.AQUA + "Archetype" + ChatColor.GRAY + ": " + ChatColor.WHITE + archetype.getDisplayName() + ChatColor.GRAY + " (" + ChatColor.WHITE + archetype.getInternalName() + ChatColor.GRAY + ")");
        // Level is shown as current over the archetype's maximum. For example, data at level 4 for
        // an archetype with max level 10 prints 4/10.
        sender.sendMessage(ChatColor.AQUA + "Level" + ChatColor.GRAY + ": " + ChatColor.GOLD + data.getLevel() + ChatColor.GRAY + "/" + ChatColor.GOLD + archetype.getMaxLevel());
        sender.sendMessage(ChatColor.AQUA + "Experience" + ChatColor.GRAY + ": " + ChatColor.GOLD + ListArchetypeCommand.formatExperienceProgress(archetype, data));
        // The raw experience total is formatted by ExperienceFormatting.formatAmount, separately
        // from the progress line above.
        sender.sendMessage(ChatColor.AQUA + "Current XP" + ChatColor.GRAY + ": " + ChatColor.GOLD + ExperienceFormatting.formatAmount(data.getExperience()));
        sender.sendMessage(ChatColor.AQUA + "Source" + ChatColor.GRAY + ": " + ChatColor.WHITE + formatSource(data.getSource(), data.getSourceData()));

        // The description line is omitted when the description is null or empty. Otherwise its
        // parts are joined by single spaces onto one line.
        if (archetype.getDescription() != null && !archetype.getDescription().isEmpty()) {
            sender.sendMessage(ChatColor.AQUA + "Description" + ChatColor.GRAY + ": " + ChatColor.WHITE + String.join(" ", archetype.getDescription()));
        }

        CommandHelper.sendCommandFooter(sender);
        return true;
    }

    /**
     * Renders the data's source for display. A null type gives "Unknown", and null or blank data
     * (isBlank also covers whitespace-only text) leaves just the type's toString. Otherwise the
     * data is appended in brackets, so a type printing as S with data "d" becomes "S[d]".
     */
    private String formatSource(Object sourceType, String sourceData) {
        if (sourceType == null) return "Unknown";
        if (sourceData == null || sourceData.isBlank()) return sourceType.toString();
        return sourceType + "[" + sourceData + "]";
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName).toList(), 2);
        }

        if (args.length == 2) {
            // Completes the group argument from every group the archetype manager holds, not only
            // the ones the chosen player has.
            return CollectionUtils.filterMatches(args[1], getPlugin().getArchetypeManager()
                    .getArchetypeGroups().keySet(), 2);
        }

        return Collections.emptyList();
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
    public String[] getAliases() {
        return new String[]{"i"};
    }
}

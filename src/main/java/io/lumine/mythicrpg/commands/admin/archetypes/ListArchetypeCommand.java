/*
 * Prints the archetype groups and the archetypes inside each one. With a profile, each archetype
 * also shows its level, XP progress and active state. Without one, it shows each archetype's level
 * range. resolveProfileContext decides which mode applies. A named target must have an active
 * profile. A player who runs it on themselves with no profile, or the console, falls back to the
 * catalogue view. The static formatting helpers take resolver functions, so they do no profile
 * lookups of their own.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ListArchetypeCommand extends Command<MythicRPG> {
    public ListArchetypeCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Zero or one argument is accepted. A second argument shows the usage line.
        if (args.length > 1) {
            CommandHelper.sendError(sender, "/mythicrpg archetype list <player>");
            return true;
        } else {
            ProfileContext profileContext = this.resolveProfileContext(sender, args);
            // The resolver has already sent its own error message, so this branch just stops.
            if (profileContext.failed()) {
                return true;
            } else {
                if (this.getPlugin().getArchetypeManager().getArchetypeGroups().isEmpty()) {
                    CommandHelper.sendError(sender, "No Archetypes are currently loaded");
                } else {
                    CommandHelper.sendCommandHeader(sender);

                    // A null profile means catalogue mode, which gets a generic heading instead of
                    // a per-player one.
                    if (profileContext.profile() == null) {
                        sender.sendMessage("" + ChatColor.GOLD + ChatColor.BOLD + "Archetypes Currently Loaded:");
                    } else {
                        sender.sendMessage("" + ChatColor.GOLD + ChatColor.BOLD + "Archetypes for " + ChatColor.GREEN + profileContext.playerName() + ChatColor.GOLD + ":");
                    }

                    for (ArchetypeGroup group : this.getPlugin().getArchetypeManager().getArchetypeGroups().values()) {
                        sender.sendMessage("" + ChatColor.GRAY + ">> " + ChatColor.YELLOW + group.getDisplayName() + ChatColor.DARK_GRAY + " (" + group.getPropertyNode() + ")");
                        Profile profile = profileContext.profile();
                        // Archetypes are looked up under the group's property node. A group with
                        // no entry gets an empty map, which is rendered as the "No archetypes"
                        // line.
                        Collection<Archetype> archetypes =
                                this.getPlugin().getArchetypeManager().getArchetypesByGroup().getOrDefault(group.getPropertyNode(), Collections.emptyMap()).values();
                        List<String> lines = formatArchetypeLines(
                                archetypes,
                                archetype -> {
                                    // In catalogue mode there is no per-player data, so every
                                    // archetype resolves to null.
                                    if (profile == null) {
                                        return null;
                                    } else {
                                        ProfileArchetypeData archetypeData = profile.getArchetypeData(group, archetype).orElse(null);
                                        if (archetypeData != null) {
                                            // The target experience is recalculated on the data
                                            // object before it is returned. This lets
                                            // formatExperienceProgress read a current target
                                            // instead of a stale one.
                                            archetypeData.calculateTargetExperience(archetype);
                                        }
                                        return archetypeData;
                                    }
                                },
                                archetype -> profile != null && profile.getCurrentArchetype(group)
                                        .map(current -> current.getInternalName().equalsIgnoreCase(archetype.getInternalName()))
                                        .orElse(false),
                                profile != null
                        );
                        lines.forEach(sender::sendMessage);
                    }

                    CommandHelper.sendCommandFooter(sender);
                }

                return true;
            }
        }
    }

    /**
     * An explicit name must match an online player, and that player must have an active profile.
     * With no arguments, a player sender checks their own profile leniently, and the console gets
     * catalogue mode.
     */
    private ProfileContext resolveProfileContext(CommandSender sender, String[] args) {
        if (args.length > 0) {
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
                return ProfileContext.error();
            }

            return this.resolveProfileContext(sender, target, true);
        } else if (sender instanceof Player player) {
            return this.resolveProfileContext(sender, player, false);
        } else {
            return ProfileContext.none();
        }
    }

    private ProfileContext resolveProfileContext(CommandSender sender, Player player, boolean requireProfile) {
        ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper != null && !profileWrapper.getActiveProfile().isEmpty()) {
            // The display name in the header comes from the wrapper, not from the typed argument.
            return new ProfileContext(profileWrapper.getActiveProfile().get(), profileWrapper.getName(), false);
        } else if (requireProfile) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return ProfileContext.error();
        } else {
            return ProfileContext.none();
        }
    }

    static List<String> formatArchetypeLines(
            Collection<Archetype> archetypes,
            Function<Archetype, ProfileArchetypeData> dataResolver,
            Predicate<Archetype> activeResolver,
            boolean includeProgress
    ) {
        // A null or empty collection produces a single placeholder line instead of an empty list.
        if (archetypes == null || archetypes.isEmpty()) {
            return List.of("" + ChatColor.DARK_GRAY + "- " + ChatColor.GRAY + "No archetypes");
        }

        ArrayList<String> lines = new ArrayList<>();
        // Lines are sorted by internal name, ignoring case. For example, "beta" and "Alpha" print
        // as Alpha, then beta. Both resolvers may be null: null data and an inactive state are
        // then assumed.
        archetypes.stream()
                .sorted(Comparator.comparing(Archetype::getInternalName, String.CASE_INSENSITIVE_ORDER))
                .forEach(archetype -> lines.add(formatArchetypeLine(
                        archetype,
                        dataResolver == null ? null : dataResolver.apply(archetype),
                        activeResolver != null && activeResolver.test(archetype),
                        includeProgress
                )));

        return lines;
    }

    static String formatArchetypeLine(Archetype archetype, ProfileArchetypeData data, boolean active, boolean includeProgress) {
        StringBuilder line = new StringBuilder("" + ChatColor.DARK_GRAY + "- " + ChatColor.AQUA + archetype.getInternalName());
        // There are three line shapes. Catalogue mode gives "name: Levels start-max". A profile
        // with no data gives "Not unlocked". Otherwise the line shows level and XP, plus "Active"
        // when the active flag is set.
        if (!includeProgress) {
            return line
                    .append(ChatColor.GRAY).append(": Levels ")
                    .append(ChatColor.GOLD).append(archetype.getStartingLevel())
                    .append(ChatColor.GRAY).append("-")
                    .append(ChatColor.GOLD).append(archetype.getMaxLevel())
                    .toString();
        }

        if (data == null) {
            return line
                    .append(ChatColor.GRAY).append(": ").append(ChatColor.DARK_GRAY).append("Not unlocked")
                    .toString();
        }

        line
                .append(ChatColor.GRAY).append(": Level ").append(ChatColor.GOLD).append(data.getLevel())
                .append(ChatColor.GRAY).append(" | XP ").append(ChatColor.GOLD).append(formatExperienceProgress(archetype, data));
        if (active) {
            line.append(ChatColor.GRAY).append(" | ").append(ChatColor.GREEN).append("Active");
        }

        return line.toString();
    }

    /**
     * The order of checks matters. A level at or above the maximum shows MAX, even if the target
     * is zero. Otherwise a target of zero or less shows N/A, which avoids printing a meaningless
     * ratio. Otherwise the result is current and target XP, each formatted by
     * ExperienceFormatting.formatAmount and joined by a slash.
     */
    static String formatExperienceProgress(Archetype archetype, ProfileArchetypeData data) {
        if (data.getLevel() >= archetype.getMaxLevel()) {
            return "MAX";
        }

        double targetExperience = data.getTargetExperience();
        if (targetExperience <= 0.0) {
            return "N/A";
        }

        return ExperienceFormatting.formatAmount(data.getExperience())
                + ChatColor.GRAY + "/" + ChatColor.GOLD
                + ExperienceFormatting.formatAmount(targetExperience);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument completes, against the names of online players.
        return args.length == 1 ? CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), 2) : Collections.emptyList();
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
        return "list";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"l"};
    }

    /**
     * There are three states. error() means a message was already sent and the command should
     * stop. none() means no profile, so the catalogue view is used. A populated record carries the
     * profile and the player name for the per-player view.
     */
    private record ProfileContext(Profile profile, String playerName, boolean failed) {
        private static ProfileContext none() {
            return new ProfileContext(null, null, false);
        }

        private static ProfileContext error() {
            return new ProfileContext(null, null, true);
        }
    }
}

/*
 * Shows the sender's current archetype in one named group: its display name, level, experience
 * against target experience, and description. onCommand first requires an active profile, then a
 * non-empty group argument. It resolves that argument through the archetype manager and gets the
 * current archetype and its per-archetype data from the profile. Each failed step sends its own
 * error and returns true.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClassInfoCommand extends Command<MythicRPG> {
    public ClassInfoCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        Player player = (Player) sender;
        ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);

        // The profile check comes before the argument check, so a player with no loaded profile
        // gets this error even when no arguments are given.
        if (profileWrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        }

        Profile profile = profileWrapper.getActiveProfile().get();

        // Null arguments, an empty array, and an empty first argument all lead to the "must
        // specify" error. Only the first argument is used.
        String strArchetypeGroup = args != null && args.length > 0 ? args[0] : null;
        if (strArchetypeGroup != null && !strArchetypeGroup.isEmpty()) {
            Optional<ArchetypeGroup> maybeArchetypeGroup = this.getPlugin().getArchetypeManager().getArchetypeGroup(strArchetypeGroup);
            if (maybeArchetypeGroup.isEmpty()) {
                CommandHelper.sendError(sender, "That type of archetype does not exist.");
                return true;
            } else {
                ArchetypeGroup group = maybeArchetypeGroup.get();
                Optional<Archetype> maybeArchetype = profile.getCurrentArchetype(group);
                if (maybeArchetype.isEmpty()) {
                    CommandHelper.sendError(sender, "You do not have a " + group.getDisplayName() + ".");
                    return true;
                } else {
                    Archetype archetype = maybeArchetype.get();
                    // get() is called directly, relying on the profile having archetype data
                    // whenever getCurrentArchetype returned a value.
                    ProfileArchetypeData archetypeData = profile.getCurrentArchetypeData(group).get();
                    // Four parsed components are built, and the leading "\n" starts each one after
                    // the first on a new line. For example, level 3 with 40 of 100 experience
                    // shows "Level: 3" and then "Experience: 40/100".
                    Component[] response = new Component[]{Text.parse("<aqua>" + group.getDisplayName() + "<gray>: <white>" + archetype.getDisplayName() + " "), Text.parse("\n<aqua>Level<gray>: <white>" + archetypeData.getLevel() + " "), Text.parse("\n<aqua>Experience<gray>: <white>" + archetypeData.getExperience() + "/" + archetypeData.getTargetExperience() + " "), Text.parse("\n<aqua>Description<gray>: <white>" + archetype.getDescription())};
                    CommandHelper.sendCommandMessage(sender, response);
                    return true;
                }
            }
        } else {
            CommandHelper.sendError(sender, "You must specify an archetype group.");
            return true;
        }
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed, from the group keys. Any later position gets an
        // empty list.
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], this.getPlugin().getArchetypeManager().getArchetypeGroups().keySet(), 2);
        } else {
            return Collections.emptyList();
        }
    }

    public String getPermissionNode() {
        return "mythicrpg.command.class.info";
    }

    public boolean isConsoleFriendly() {
        return false;
    }

    public String getName() {
        return "info";
    }
}

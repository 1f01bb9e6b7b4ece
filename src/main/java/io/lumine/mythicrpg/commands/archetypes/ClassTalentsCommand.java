/*
 * Resolves one archetype of the sender's active profile and opens the skill engine's custom menu
 * named by its talent tree. A first argument picks the archetype group by name; without one,
 * groups are scanned in the order the archetype manager's map gives. After an archetype is found,
 * three checks must pass in order: a tree exists, the tree names a menu, and that menu is loaded.
 * Each failure sends its own error and returns true.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.menus.custom.CustomMenu;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the talent tree menu of the sender's current archetype in the given group, or in the first
 * group where the current archetype has a talent tree.
 */
public class ClassTalentsCommand extends Command<MythicRPG> {
    public ClassTalentsCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            CommandHelper.sendError(sender, "This command can only be used by a player.");
            return true;
        }
        ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        }
        Profile profile = profileWrapper.getActiveProfile().get();
        Optional<Archetype> maybeArchetype;
        String groupName;
        // Only the first argument is used; any extra arguments are ignored.
        if (args != null && args.length >= 1) {
            Optional<ArchetypeGroup> maybeArchetypeGroup = this.getPlugin().getArchetypeManager().getArchetypeGroup(args[0]);
            if (maybeArchetypeGroup.isEmpty()) {
                CommandHelper.sendError(sender, "That type of archetype does not exist.");
                return true;
            }
            // The profile may have no current archetype in an existing group, which gives the "do
            // not currently have" error below.
            maybeArchetype = profile.getCurrentArchetype(maybeArchetypeGroup.get());
            groupName = maybeArchetypeGroup.get().getDisplayName();
        } else {
            // Without a group, the first group whose current archetype has a talent tree is used.
            maybeArchetype = this.getPlugin().getArchetypeManager().getArchetypeGroups().values().stream()
                    .map(profile::getCurrentArchetype)
                    .flatMap(Optional::stream)
                    .filter(archetype -> archetype.getTalentTree() != null)
                    .findFirst();
            // Used only in the error below, which then reads "You do not currently have a class."
            groupName = "class";
        }
        if (maybeArchetype.isEmpty()) {
            CommandHelper.sendError(sender, "You do not currently have a " + groupName + ".");
            return true;
        }
        Archetype archetype = maybeArchetype.get();
        // Same checks as the talent menu command function: a tree, a menu name, a loaded menu.
        if (archetype.getTalentTree() == null) {
            CommandHelper.sendError(sender, "Your " + archetype.getDisplayName() + " has no talent tree.");
            return true;
        }
        // A null or empty menu name from the tree is rejected before the lookup.
        String menuName = archetype.getTalentTree().getMenu();
        if (menuName == null || menuName.isEmpty()) {
            CommandHelper.sendError(sender, "TalentTree Menu Name Not Defined");
            return true;
        }
        // The name is looked up in the skill engine's menu manager, not the plugin's own.
        Optional<CustomMenu> maybeMenu = this.getPlugin().getMythic().getMenuManager().getMenu(menuName);
        if (maybeMenu.isEmpty()) {
            CommandHelper.sendError(sender, "TalentTree Menu Not Found");
            return true;
        }
        maybeMenu.get().openMenu(player);
        return true;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument completes, from the group names the archetype manager holds.
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], this.getPlugin().getArchetypeManager().getArchetypeGroups().keySet(), 2);
        }
        return Collections.emptyList();
    }

    public String getPermissionNode() {
        return "mythicrpg.command.class.talents";
    }

    public boolean isConsoleFriendly() {
        return false;
    }

    public String getName() {
        return "talents";
    }
}

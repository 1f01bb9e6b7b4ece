/*
 * Sends one chat line listing the display names of every archetype in a named group, separated by
 * commas. The group is resolved by name and refused if locked. Archetypes are then read from the
 * manager's by-group map under the group's property node. No profile or player is needed, so it
 * works from the console.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ClassListCommand extends Command<MythicRPG> {
    public ClassListCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        if (args != null && args.length >= 1) {
            String strArchetypeGroup = args[0];
            Optional<ArchetypeGroup> maybeArchetypeGroup = this.getPlugin().getArchetypeManager().getArchetypeGroup(strArchetypeGroup);
            if (maybeArchetypeGroup.isEmpty()) {
                CommandHelper.sendError(sender, "That type of archetype does not exist.");
                return true;
            } else {
                ArchetypeGroup group = maybeArchetypeGroup.get();
                // A locked group gets the premium-required language error before anything is
                // listed.
                if (this.getPlugin().getArchetypeManager().isGroupLocked(group.getPropertyNode())) {
                    RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_GROUP_PREMIUM_REQUIRED);
                    return true;
                } else {
                    String message = String.valueOf(ChatColor.GOLD) + String.valueOf(ChatColor.BOLD) + "Available " + group.getDisplayName() + " Archetypes: ";
                    // The map is keyed by the group's property node. A node with no entry gives an
                    // empty map, which produces the "none available" message.
                    Map<String, Archetype> archetypes = (Map)this.getPlugin().getArchetypeManager().getArchetypesByGroup().getOrDefault(group.getPropertyNode(), Collections.emptyMap());
                    if (archetypes.size() > 0) {
                        // Names appear in the map's own iteration order.
                        for (Archetype archetype : archetypes.values()) {
                            message = message.concat(String.valueOf(ChatColor.GREEN) + archetype.getDisplayName() + String.valueOf(ChatColor.GRAY) + ", ");
                        }

                        // Each entry ends in ", ", so the last two characters are cut. For
                        // example, "...Warrior, Mage, " becomes "...Warrior, Mage".
                        message = message.substring(0, message.length() - 2);
                    } else {
                        // With no archetypes, this replaces the gold header entirely with a single
                        // red line.
                        message = String.valueOf(ChatColor.RED) + "No " + group.getDisplayName() + " archetypes are available.";
                    }

                    sender.sendMessage(message);
                    return true;
                }
            }
        } else {
            CommandHelper.sendError(sender, "/archetype list <group>");
            return true;
        }
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], this.getPlugin().getArchetypeManager().getArchetypeGroups().keySet(), 2);
        } else {
            return Collections.emptyList();
        }
    }

    public String getPermissionNode() {
        return "mythicrpg.command.class.list";
    }

    public boolean isConsoleFriendly() {
        // True because the listing uses only the sender's sendMessage and no player state.
        return true;
    }

    public String getName() {
        return "list";
    }
}

/*
 * Sends the player a single chat line listing the display names of all archetypes in the resolved
 * group. The group comes from config or the first argument, and any further arguments are ignored.
 * Names appear in the group map's iteration order, separated by gray commas. A group with no
 * archetypes gets a red notice instead.
 */
package io.lumine.mythicrpg.skills.commands.functions;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.commands.CustomCommandFunction;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Lists all archetypes in a group to the player.
 */
public class ListArchetypesCommandFunction extends AbstractArchetypeCommandFunction implements CustomCommandFunction {

    public ListArchetypesCommandFunction(MythicRPG plugin, MythicConfig config) {
        super(plugin, config, "/archetype list <group>");
    }

    @Override
    public void execute(Player player, String[] strings, SkillMetadata skillMetadata) {
        Optional<GroupResolution> maybeGroup = resolveGroup(player, strings);
        if (maybeGroup.isEmpty()) {
            return;
        }

        ArchetypeGroup archetypeGroup = maybeGroup.get().group();
        // The group's property node is the key into the by-group map; a missing key is treated as
        // an empty group.
        Map<String, Archetype> groupArchetypes = plugin.getArchetypeManager().getArchetypesByGroup()
                .getOrDefault(archetypeGroup.getPropertyNode(), Collections.emptyMap());

        if (groupArchetypes.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No " + archetypeGroup.getDisplayName() + " archetypes are available.");
            return;
        }

        // Build the message
        StringBuilder message = new StringBuilder();
        // The header ends in a space, which the separator check below relies on.
        message.append(ChatColor.GOLD).append(ChatColor.BOLD).append("Available ").append(archetypeGroup.getDisplayName()).append(" Archetypes: ");

        for (Archetype archetype : groupArchetypes.values()) {
            // A comma goes before a name only when the builder does not end in a space. Right
            // after the header it does, so the first name gets no comma and every later one does.
            if (message.charAt(message.length() - 1) != ' ')
                message.append(ChatColor.GRAY).append(", ");
            message.append(ChatColor.GREEN).append(archetype.getDisplayName());
        }

        player.sendMessage(message.toString());
    }
}

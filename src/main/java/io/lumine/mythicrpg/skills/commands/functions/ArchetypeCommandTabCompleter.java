/*
 * Supplies tab completions for archetypes. When a group is configured, it offers the keys of that
 * group's archetype map; otherwise it offers the internal names of all archetypes. The group is
 * taken from a config entry whose string list starts with "$archetypes", and the group name is the
 * list's second element. The typed arguments are never consulted.
 */
package io.lumine.mythicrpg.skills.commands.functions;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.core.skills.commands.CustomCommandTabCompleteFunction;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Provides Tab completion for archetype names, limited to the configured group when one is set.
 */
public class ArchetypeCommandTabCompleter implements CustomCommandTabCompleteFunction {

    private final MythicRPG plugin;
    private final String group;

    public ArchetypeCommandTabCompleter(MythicRPG plugin, MythicConfig config) {
        this.plugin = plugin;
        // Index 1 selects the element right after the "$archetypes" marker.
        this.group = resolveOption(config, "$archetypes", 1);
    }

    public List<String> tabComplete(Player player, String[] strings) {
        if (group != null && !group.isBlank()) {
            // An unknown group gives an empty list; it does not fall back to listing all
            // archetypes.
            return plugin.getArchetypeManager().getArchetypesByGroup()
                    .getOrDefault(group, Collections.emptyMap())
                    .keySet()
                    .stream()
                    .toList();
        }

        return plugin.getArchetypeManager().getArchetypes().values().stream()
                .map(Archetype::getInternalName)
                .toList();
    }

    /**
     * Scans keys in getKeys order and returns the option from the first list whose first element
     * matches functionKey, ignoring case. Example: ["$archetypes", "classes"] with optionIndex 1
     * gives "classes". A one-element list is skipped because its size is not above 1. A null
     * config or no match returns null.
     */
    static String resolveOption(MythicConfig config, String functionKey, int optionIndex) {
        if (config == null) {
            return null;
        }

        for (String key : config.getKeys()) {
            List<String> values = config.getStringList(key, List.of());
            if (values.size() <= optionIndex) {
                continue;
            }
            if (values.get(0).equalsIgnoreCase(functionKey)) {
                return values.get(optionIndex);
            }
        }

        return null;
    }
}

/*
 * Offers every registered archetype group key as a completion. It ignores the player, the typed
 * arguments and the config, which the constructor accepts but never stores.
 */
package io.lumine.mythicrpg.skills.commands.functions;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.core.skills.commands.CustomCommandTabCompleteFunction;
import io.lumine.mythicrpg.MythicRPG;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Provides Tab completion for valid archetype groups.
 */
public class ArchetypeGroupCommandTabCompleter implements CustomCommandTabCompleteFunction {

    private final MythicRPG plugin;

    public ArchetypeGroupCommandTabCompleter(MythicRPG plugin, MythicConfig config) {
        this.plugin = plugin;
    }

    public List<String> tabComplete(Player player, String[] strings) {
        return plugin.getArchetypeManager().getArchetypeGroups().keySet().stream().toList();
    }
}

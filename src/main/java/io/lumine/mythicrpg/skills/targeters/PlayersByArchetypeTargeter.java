/*
 * Targets every online player whose active profile holds one of the configured archetypes. The
 * comma-separated archetype list is parsed once when the targeter loads. Each cast scans all
 * online players and keeps those that PlayerArchetypeFilter accepts.
 */
package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@MythicTargeter(name = "playersByArchetype", aliases = { "PBA", "playersByClass" },
        description = "Targets all online players holding one of the listed archetypes")
public class PlayersByArchetypeTargeter implements IEntityTargeter {

    // Stored upper-cased so that it matches the upper-cased internal names compared in
    // PlayerArchetypeFilter.
    private final Set<String> archetypeIds;
    private final String group;

    public PlayersByArchetypeTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();
        String raw = mlc.getString(new String[] { "archetype", "archetypes", "type", "types",
                "a", "class", "classes", "c" }, "");
        this.archetypeIds = new HashSet<>();
        // For example, " mage, ,Rogue " becomes {MAGE, ROGUE}: entries are trimmed, empty entries
        // are dropped and the rest are upper-cased with Locale.ROOT.
        if (raw != null) {
            for (String entry : raw.split(",")) {
                String trimmed = entry.trim();
                if (!trimmed.isEmpty()) {
                    this.archetypeIds.add(trimmed.toUpperCase(Locale.ROOT));
                }
            }
        }
        // Left null when no group is given, which makes the filter search all loaded archetypes.
        this.group = mlc.getString(new String[] { "group", "g" }, null);
    }

    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        // A HashSet, so a player can appear only once in the result.
        Collection<AbstractEntity> targets = new HashSet<>();

        // With no archetypes configured, the method returns an empty result without scanning
        // players.
        if (this.archetypeIds.isEmpty()) {
            return targets;
        }

        for (AbstractPlayer player : MythicBukkit.inst().getBootstrap().getOnlinePlayers()) {
            if (PlayerArchetypeFilter.matches(player, this.group, this.archetypeIds)) {
                targets.add(player);
            }
        }
        return targets;
    }
}

/*
 * Grants experience for a placed block, priced by the block's material with the configured default
 * as fallback. Both are read at construction. Unlike breaking, there is no check for player-placed
 * metadata.
 */
package io.lumine.mythicrpg.experience.sources;

import io.lumine.mythicrpg.experience.ExperienceAmount;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class BlockPlaceSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;

    public BlockPlaceSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, Block block) {
        if (block == null) {
            return;
        }

        // The material lookup falls back to the default, and a null result skips the grant
        // entirely instead of granting zero.
        ExperienceAmount exp = this.experienceMap.getOrDefault(block.getType(), this.defaultExperience);
        if (exp != null) {
            grant(profile, exp.get(profile.getPlayerData()));
        }
    }
}

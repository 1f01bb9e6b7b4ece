/*
 * Grants experience for a broken block, priced by the block's material with a configured default
 * as fallback. The constructor reads the PlayerPlaced flag, the default and the per-material table
 * once. process then drops null blocks and, unless PlayerPlaced is set, blocks tagged
 * player_placed, before granting.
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

public class BlockBreakSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;
    private final boolean allowPlayerPlaced;

    public BlockBreakSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        // PlayerPlaced defaults to false, so blocks tagged as player placed give nothing unless
        // the config enables it.
        this.allowPlayerPlaced = ExperienceSourceConfig.getBoolean(config, "PlayerPlaced", false);
        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, Block block) {
        if (block == null) {
            return;
        }

        // Only metadata already attached to the block under the player_placed key is checked;
        // untagged blocks always pass.
        if (!this.allowPlayerPlaced && block.hasMetadata("player_placed")) {
            return;
        }

        // A material absent from the table uses the default. If the default is null as well,
        // nothing is granted.
        ExperienceAmount exp = this.experienceMap.getOrDefault(block.getType(), this.defaultExperience);
        if (exp != null) {
            grant(profile, exp.get(profile.getPlayerData()));
        }
    }
}

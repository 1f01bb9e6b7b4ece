/*
 * Grants experience for harvesting a block, priced by material with a default fallback. Unless
 * RequireMature is turned off, a growable block must be at its maximum age to count. All settings
 * are read at construction.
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
import org.bukkit.block.data.Ageable;

public class FarmingSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;
    private final boolean requireMature;

    public FarmingSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        // RequireMature defaults to true, so young crops give nothing unless the config disables
        // it.
        this.requireMature = ExperienceSourceConfig.getBoolean(config, "RequireMature", true);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, Block block) {
        if (block == null) {
            return;
        }

        // Only blocks whose data is Ageable are checked for maturity; all others pass. With
        // RequireMature on, a crop at age 5 of 7 is skipped and one at 7 of 7 is rewarded.
        if (this.requireMature && block.getBlockData() instanceof Ageable ageable && ageable.getAge() < ageable.getMaximumAge()) {
            return;
        }

        // Maturity is settled before the lookup. A null default with no table entry grants
        // nothing.
        ExperienceAmount exp = this.experienceMap.getOrDefault(block.getType(), this.defaultExperience);
        if (exp != null) {
            grant(profile, exp.get(profile.getPlayerData()));
        }
    }
}

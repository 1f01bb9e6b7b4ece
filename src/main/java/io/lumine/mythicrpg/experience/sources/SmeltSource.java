/*
 * Grants experience for smelting, scaled by how many items came out. The amount is looked up by
 * material, falls back to a default, and is multiplied by the count smelted.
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

public class SmeltSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;

    public SmeltSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);

        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, Material material, int amountSmelted) {
        // Air, a null material or a non-positive count grant nothing.
        if (material == null || material.isAir() || amountSmelted <= 0) return;

        ExperienceAmount exp = experienceMap.getOrDefault(material, defaultExperience);
        // Example: 2 per item with 8 smelted grants 16. With no entry and no fallback, nothing is
        // granted.
        if (exp != null) grant(profile, exp.get(profile.getPlayerData()) * amountSmelted);
    }
}

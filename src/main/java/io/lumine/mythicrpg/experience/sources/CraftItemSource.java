/*
 * Grants experience for crafting, priced by the result item's material with a default fallback.
 * The amount is multiplied by the crafted count the caller passes, not by the item's stack size.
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
import org.bukkit.inventory.ItemStack;

public class CraftItemSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;

    public CraftItemSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, ItemStack item, int amountCrafted) {
        // A crafted count of zero or less returns early, so no zero or negative grant is ever
        // issued from this path.
        if (item == null || item.getType().isAir() || amountCrafted <= 0) {
            return;
        }

        ExperienceAmount exp = this.experienceMap.getOrDefault(item.getType(), this.defaultExperience);
        if (exp != null) {
            // With an amount of 4 and 16 crafted, the grant is 64. The size of the item stack
            // passed in plays no part.
            grant(profile, exp.get(profile.getPlayerData()) * amountCrafted);
        }
    }
}

/*
 * Grants experience for a brewed item, priced by its material with a default fallback and
 * multiplied by the stack size. The table and the default are read once when the source is
 * constructed.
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

public class BrewingSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;

    public BrewingSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, ItemStack item) {
        // Null and air stacks return early, before the type lookup and the stack-size
        // multiplication.
        if (item == null || item.getType().isAir()) {
            return;
        }

        ExperienceAmount exp = this.experienceMap.getOrDefault(item.getType(), this.defaultExperience);
        if (exp != null) {
            // The stack count is floored at 1. With an amount of 5, a stack of 3 grants 15, and a
            // stack reporting 0 still grants 5.
            grant(profile, exp.get(profile.getPlayerData()) * Math.max(1, item.getAmount()));
        }
    }
}

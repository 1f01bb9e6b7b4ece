/*
 * Grants experience for repairing an item. The amount is a flat value looked up by the item's
 * material, or the fallback, plus an optional bonus for each point of durability restored.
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

public class RepairItemSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;
    private final double perDurability;

    public RepairItemSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);

        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        // Defaults to 0, which leaves only the flat material amount.
        this.perDurability = ExperienceSourceConfig.getDouble(config, "PerDurability", 0D);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, ItemStack item, int repairedDurability) {
        if (item == null || item.getType().isAir()) return;

        ExperienceAmount exp = experienceMap.getOrDefault(item.getType(), defaultExperience);
        // With no table entry and no fallback, the flat part is 0, but grant is still called with
        // the durability bonus.
        double configured = exp == null ? 0D : exp.get(profile.getPlayerData());
        // Negative durability counts as 0. Example: flat 5, 40 points repaired and PerDurability
        // 0.1 give 5 + 4 = 9.
        grant(profile, configured + Math.max(0, repairedDurability) * perDurability);
    }
}

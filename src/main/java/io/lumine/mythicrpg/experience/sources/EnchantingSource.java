/*
 * Grants experience for enchanting as the sum of three parts: the material's configured amount or
 * default, PerLevel times the level cost, and PerEnchant times the number of enchantments.
 * PerLevel defaults to 1 and PerEnchant to 0, so by default only the amount and the level cost
 * count.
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

public class EnchantingSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;
    private final double perLevel;
    private final double perEnchant;

    public EnchantingSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.perLevel = ExperienceSourceConfig.getDouble(config, "PerLevel", 1.0);
        this.perEnchant = ExperienceSourceConfig.getDouble(config, "PerEnchant", 0.0);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, ItemStack item, int expLevelCost, int enchantCount) {
        if (item == null || item.getType().isAir()) {
            return;
        }

        ExperienceAmount exp = this.experienceMap.getOrDefault(item.getType(), this.defaultExperience);
        // Unlike the other sources here, a missing amount counts as 0 instead of cancelling the
        // grant, so the level and enchant terms still apply.
        double configured = exp == null ? 0.0 : exp.get(profile.getPlayerData());
        // Negative costs and counts are clamped to 0. An amount of 5, PerLevel 1, cost 30,
        // PerEnchant 2 and 3 enchants give 5 + 30 + 6 = 41.
        double total = configured + this.perLevel * Math.max(0, expLevelCost) + this.perEnchant * Math.max(0, enchantCount);
        // The grant is issued even when the total comes out as 0.
        grant(profile, total);
    }
}

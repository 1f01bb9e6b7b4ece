/*
 * Grants experience for a consumed item, priced by its material with a configured default
 * fallback. Each call makes one grant, whatever the stack size, unlike the brewing and fishing
 * sources.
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

public class EatingSource extends ExperienceSourceHandler {

    private final Map<Material, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;

    public EatingSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.experienceMap.putAll(ExperienceSourceConfig.parseMaterialAmounts(config));
    }

    public void process(Profile profile, ItemStack item) {
        // Null and air items return before their type is used as a lookup key.
        if (item == null || item.getType().isAir()) {
            return;
        }

        // An unlisted material falls back to the default, and a null result means the item grants
        // nothing.
        ExperienceAmount exp = this.experienceMap.getOrDefault(item.getType(), this.defaultExperience);
        if (exp != null) {
            // A single grant is made per call, so a stack of several items counts the same as one.
            grant(profile, exp.get(profile.getPlayerData()));
        }
    }
}

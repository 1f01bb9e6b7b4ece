/*
 * Grants experience for spending a skill resource. The result is a flat amount looked up by the
 * resource's normalized property node, or the fallback, plus PerAmount for each unit spent.
 */
package io.lumine.mythicrpg.experience.sources;

import io.lumine.mythicrpg.experience.ExperienceAmount;
import io.lumine.mythicrpg.experience.ExperienceFormatting;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.reagents.SkillResource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UseResourceSource extends ExperienceSourceHandler {

    private final Map<String, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;
    private final double perAmount;

    public UseResourceSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);

        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.perAmount = ExperienceSourceConfig.getDouble(config, "PerAmount", 0D);
        this.experienceMap.putAll(ExperienceSourceConfig.parseStringAmounts(config));
    }

    public void process(Profile profile, SkillResource resource, double amountUsed) {
        // A null resource or a non-positive amount used grants nothing, so the per-unit part can
        // never go negative.
        if (resource == null || amountUsed <= 0D) return;

        ExperienceAmount exp = experienceMap.getOrDefault(
                ExperienceFormatting.normalizeKey(resource.getPropertyNode()),
                defaultExperience
        );
        // With no entry and no fallback, the flat part is 0, leaving only the per-unit part.
        double configured = exp == null ? 0D : exp.get(profile.getPlayerData());
        // Example: flat 2, 15 units used and PerAmount 0.5 give 2 + 7.5 = 9.5.
        grant(profile, configured + amountUsed * perAmount);
    }
}

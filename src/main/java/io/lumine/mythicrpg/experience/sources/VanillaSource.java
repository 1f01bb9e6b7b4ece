/*
 * Converts a vanilla experience amount into granted experience by multiplying it by the configured
 * Multiplier, which is 1 by default.
 */
package io.lumine.mythicrpg.experience.sources;

import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Map;

public class VanillaSource extends ExperienceSourceHandler {

    private double multiplier = 1;

    public VanillaSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);

        this.multiplier = ExperienceSourceConfig.getDouble(config, "Multiplier", 1D);
    }

    public void process(Profile profile, int amount) {
        // The int is widened to double, so fractions are kept. Example: 7 vanilla points with
        // Multiplier 1.5 grant 10.5.
        grant(profile, amount * multiplier);
    }
}

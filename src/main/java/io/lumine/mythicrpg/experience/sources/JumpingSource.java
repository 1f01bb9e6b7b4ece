/*
 * Grants the same Amount, resolved against the player's data, on every call. Amount defaults to
 * "1" when the config omits it.
 */
package io.lumine.mythicrpg.experience.sources;

import io.lumine.mythicrpg.experience.ExperienceAmount;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Map;

public class JumpingSource extends ExperienceSourceHandler {

    private final ExperienceAmount amount;

    public JumpingSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        this.amount = ExperienceSourceConfig.getPlaceholder(config, "Amount", "1");
    }

    public void process(Profile profile) {
        // process takes only the profile, so nothing about the event changes the amount granted.
        grant(profile, this.amount.get(profile.getPlayerData()));
    }
}

/*
 * Grants experience from a damage value: a flat Amount plus PerDamage times the damage, applied
 * only once the damage reaches MinimumDamage.
 */
package io.lumine.mythicrpg.experience.sources;

import io.lumine.mythicrpg.experience.ExperienceAmount;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Map;

public class DamagedSource extends ExperienceSourceHandler {

    private final ExperienceAmount amount;
    private final double perDamage;
    private final double minimumDamage;

    public DamagedSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        // Amount falls back to the Default key's text, and to "0" when neither key is set, leaving
        // only the per-damage term.
        this.amount = ExperienceSourceConfig.getPlaceholder(config, "Amount", ExperienceSourceConfig.getString(config, "Default", "0"));
        this.perDamage = ExperienceSourceConfig.getDouble(config, "PerDamage", 0.0);
        this.minimumDamage = ExperienceSourceConfig.getDouble(config, "MinimumDamage", 0.0);
    }

    public void process(Profile profile, double damage) {
        // The threshold is inclusive. With MinimumDamage 2, damage of 2.0 passes and 1.9 returns
        // early; at the default of 0, only negative damage is dropped.
        if (damage < this.minimumDamage) {
            return;
        }
        // Amount 5, PerDamage 0.5 and damage 8 grant 5 + 4 = 9. PerDamage defaults to 0, which
        // leaves only the flat part.
        grant(profile, this.amount.get(profile.getPlayerData()) + this.perDamage * damage);
    }
}

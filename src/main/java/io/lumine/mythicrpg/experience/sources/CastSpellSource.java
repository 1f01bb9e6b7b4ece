/*
 * Grants experience for a cast spell, keyed by the spell's normalized internal name, with a
 * configured default as fallback. A PerLevel bonus is added for each spell level above the first;
 * PerLevel defaults to 0, which adds nothing.
 */
package io.lumine.mythicrpg.experience.sources;

import io.lumine.mythicrpg.experience.ExperienceAmount;
import io.lumine.mythicrpg.experience.ExperienceFormatting;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CastSpellSource extends ExperienceSourceHandler {

    private final Map<String, ExperienceAmount> experienceMap = new ConcurrentHashMap<>();
    private final ExperienceAmount defaultExperience;
    private final double perLevel;

    public CastSpellSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.perLevel = ExperienceSourceConfig.getDouble(config, "PerLevel", 0.0);
        this.experienceMap.putAll(ExperienceSourceConfig.parseStringAmounts(config));
    }

    public void process(Profile profile, Spell spell, int level) {
        if (spell == null) {
            return;
        }

        // The internal name goes through ExperienceFormatting.normalizeKey before the lookup, so
        // table keys only match in that normalized form.
        ExperienceAmount exp = this.experienceMap.getOrDefault(ExperienceFormatting.normalizeKey(spell.getInternalName()), this.defaultExperience);
        if (exp != null) {
            // Only levels beyond the first add a bonus. A base of 10, PerLevel of 2.5 and level 4
            // give 10 + 3 × 2.5 = 17.5; level 0 or 1 adds nothing.
            grant(profile, exp.get(profile.getPlayerData()) + Math.max(0, level - 1) * this.perLevel);
        }
    }
}

/*
 * Grants experience when a Mythic mob is killed. The constructor loads a table of amounts keyed by
 * mob name, plus a fallback amount. process then looks up the dead mob's internal name in
 * normalized form and passes the amount it finds to the inherited grant.
 */
package io.lumine.mythicrpg.experience.sources;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythicrpg.experience.ExperienceAmount;
import io.lumine.mythicrpg.experience.ExperienceFormatting;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Map;

public class KillMythicMobSource extends ExperienceSourceHandler {

    private final Map<String, ExperienceAmount> experienceMap = Maps.newConcurrentMap();
    private final ExperienceAmount defaultExperience;

    public KillMythicMobSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);

        this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
        this.experienceMap.putAll(ExperienceSourceConfig.parseStringAmounts(config));
    }

    public void process(Profile profile, ActiveMob killedEntity) {
        if (killedEntity == null) return;

        // Find XP based on the mob's internal name
        MythicMob entityType = killedEntity.getType();
        // Mobs missing from the table use the fallback amount. A lookup only hits when the table's
        // keys are stored in the same normalized form that normalizeKey produces here.
        ExperienceAmount exp = experienceMap.getOrDefault(
                ExperienceFormatting.normalizeKey(entityType.getInternalName()),
                defaultExperience
        );

        // A null result means that neither a table entry nor a fallback was configured, so this
        // kill grants nothing.
        if (exp != null) {
            grant(profile, exp.get(profile.getPlayerData()));
        }
    }

    @Override
    protected boolean isExperienceShareable() {
        return true;
    }
}

/*
 * Grants experience for a killed entity, priced by its EntityType with a configured default
 * fallback. Its experience is also reported as shareable through the handler's
 * isExperienceShareable hook.
 */
package io.lumine.mythicrpg.experience.sources;

import com.google.common.collect.Maps;

import io.lumine.mythicrpg.experience.ExperienceAmount;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class KillEntitySource extends ExperienceSourceHandler {

	private final Map<EntityType, ExperienceAmount> experienceMap = Maps.newConcurrentMap();
	private final ExperienceAmount defaultExperience;

	public KillEntitySource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
		super(manager, group, config);
		this.defaultExperience = ExperienceSourceConfig.getDefaultAmount(config);
		this.experienceMap.putAll(ExperienceSourceConfig.parseEntityTypeAmounts(config));
	}

	public void process(Profile profile, Entity killedEntity) {
		if (killedEntity == null) {
			return;
		}

		EntityType entityType = killedEntity.getType();
		// An unlisted entity type uses the default. If that is null, the kill grants nothing.
		ExperienceAmount exp = this.experienceMap.getOrDefault(entityType, this.defaultExperience);
		if (exp != null) {
			grant(profile, exp.get(profile.getPlayerData()));
		}
	}

	/**
	 * Returns true to mark this source's experience as shareable; how sharing is applied is
	 * decided in ExperienceSourceHandler.
	 */
	@Override
	protected boolean isExperienceShareable() {
		return true;
	}
}

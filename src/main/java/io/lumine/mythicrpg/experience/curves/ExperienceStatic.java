/*
 * Builds an experience curve from an explicit table of levels and their experience, read from the
 * Levels key. The table is copied once into a concurrent map at construction, and each call only
 * looks a level up in it.
 */
package io.lumine.mythicrpg.experience.curves;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.Int2IntMapProp;
import io.lumine.mythicrpg.config.Scope;
import io.lumine.mythicrpg.experience.ExperienceCurve;
import io.lumine.mythicrpg.experience.ExperienceManager;

import java.io.File;
import java.util.Map;

public class ExperienceStatic extends ExperienceCurve {

	private static final Int2IntMapProp FORMULA = Property.Int2IntMap(Scope.NONE, "Levels");

	private final Map<Integer, Integer> experienceValues = Maps.newConcurrentMap();

	public ExperienceStatic(ExperienceManager manager, Pack pack, File file, String key) {
		super(manager, pack, file, key);
		for (Map.Entry<Integer, Integer> entry : FORMULA.fget(file, this).entrySet()) {
			this.experienceValues.put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public double getExperienceForLevel(int currentLevel) {
		// A level missing from the table returns Integer.MAX_VALUE. With the table {1:100, 2:250},
		// level 2 gives 250.0 and level 3 gives 2147483647.0.
		return this.experienceValues.getOrDefault(currentLevel, Integer.MAX_VALUE);
	}
}

/*
 * Experience curve with no configuration of its own: every level requires Double.MAX_VALUE
 * experience, which accumulated experience cannot realistically reach.
 */
package io.lumine.mythicrpg.experience.curves;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythicrpg.experience.ExperienceCurve;
import io.lumine.mythicrpg.experience.ExperienceManager;

import java.io.File;

public class InvalidCurve extends ExperienceCurve {

	public InvalidCurve(ExperienceManager manager, Pack pack, File file, String key) {
		super(manager, pack, file, key);
	}

	@Override
	public double getExperienceForLevel(int currentLevel) {
		return Double.MAX_VALUE;
	}
}

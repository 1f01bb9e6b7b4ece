/*
 * Experience source with no lookup table and no process method of its own. It only hands its
 * manager, group and config to ExperienceSourceHandler.
 */
package io.lumine.mythicrpg.experience.sources;

import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;

import java.util.Map;

public class CustomSource extends ExperienceSourceHandler {

    public CustomSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);
    }
}

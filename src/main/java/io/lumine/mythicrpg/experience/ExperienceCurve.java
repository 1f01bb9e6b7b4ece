/*
 * Abstract base for an experience curve loaded from one node of a pack file, whose subclasses
 * define how a level maps to an experience amount. By default any experience source listener is
 * accepted as valid.
 */
package io.lumine.mythicrpg.experience;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;

import java.io.File;
import java.util.Collection;

public abstract class ExperienceCurve implements PropertyHolder {

    private final ExperienceManager manager;
    private final File file;
    private final String propertyNode;
    private Collection<ExperienceSourceListener> sources = Sets.newConcurrentHashSet();

    public ExperienceCurve(ExperienceManager manager, Pack pack, File file, String key) {
        this.manager = manager;
        this.file = file;
        this.propertyNode = key;
    }

    /**
     * Each curve type implements this, such as the formula and static curves that
     * ExperienceManager builds.
     */
    public abstract double getExperienceForLevel(int level);

    public boolean isValidExperienceSource(ExperienceSourceListener source) {
        return true;
    }

    public ExperienceManager getManager() {
        return this.manager;
    }

    public File getFile() {
        return this.file;
    }

    public String getPropertyNode() {
        return this.propertyNode;
    }
}

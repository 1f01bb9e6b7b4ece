// Stand-in for the skill engine's targeter of a skill line ("@name{options}"), over an entity targeter.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.core.skills.targeters.IEntitySelector;
import java.util.ArrayList;
import java.util.Collection;

public class SkillTargeter implements IEntitySelector {
    private final MythicLineConfig config;
    private final IEntityTargeter targeter;

    public SkillTargeter(MythicLineConfig config, IEntityTargeter targeter) { this.config = config; this.targeter = targeter; }

    public MythicLineConfig getConfig() { return config; }
    public IEntityTargeter getTargeter() { return targeter; }

    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        Collection<AbstractEntity> c = targeter.getEntities(data);
        return c == null ? new ArrayList<>() : new ArrayList<>(c);
    }

    /** Sets the targets of the run to this targeter's selection. */
    public void setTargets(SkillMetadata data) { data.setEntityTargets(getEntities(data)); }
}

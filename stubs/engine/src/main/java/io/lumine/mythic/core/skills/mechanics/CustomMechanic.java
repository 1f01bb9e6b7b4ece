// Stand-in for the skill engine's wrapper of a project mechanic (built from its load event): runs cast() once
// or castAtEntity() per entity target.
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.*;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;

public class CustomMechanic extends SkillMechanic {
    private final ISkillMechanic mechanic;

    public CustomMechanic(SkillExecutor manager, String line, MythicLineConfig mlc, ISkillMechanic mechanic) {
        super(manager, line, mlc);
        this.mechanic = mechanic;
    }

    public ISkillMechanic getMechanic() { return mechanic; }

    @Override public ThreadSafetyLevel getThreadSafetyLevel() { return mechanic.getThreadSafetyLevel(); }

    @Override public SkillResult cast(SkillMetadata data) {
        boolean targeted = mechanic instanceof ITargetedEntitySkill && (targeter != null || !(mechanic instanceof INoTargetSkill));
        if (!targeted) return mechanic instanceof INoTargetSkill n ? n.cast(data) : SkillResult.INVALID_CONFIG;
        SkillResult last = SkillResult.INVALID_TARGET;
        for (AbstractEntity target : targets(data)) last = ((ITargetedEntitySkill) mechanic).castAtEntity(data, target);
        return last;
    }
}

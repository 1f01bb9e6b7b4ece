// Stand-in for the skill engine's trigger bus: builds the metadata of a triggered run.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import java.util.List;

public class SkillTriggerBus {
    /** A run caused by the trigger; with targetTrigger the triggering entity is its first target. */
    public SkillMetadata buildSkillMetadata(SkillTrigger cause, SkillCaster caster, AbstractEntity trigger, AbstractLocation origin, boolean targetTrigger) {
        if (origin == null && caster != null) origin = caster.getLocation();
        return new SkillMetadataImpl(cause, caster, trigger, origin, targetTrigger && trigger != null ? List.of(trigger) : null, null, 1f);
    }
}

// Stand-in for the skill engine's triggered run: marks the metadata as belonging to a cancellable trigger.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;

public class TriggeredSkill implements IParentSkill {
    private final SkillMetadata data;

    /**
     * This stub only records itself in the run's metadata, unlike MythicMobs, whose TriggeredSkill
     * also runs the mob's skills for the trigger when constructed.
     */
    public TriggeredSkill(SkillMetadata data) {
        this.data = data;
        data.setMetadata("triggered-skill", this);
    }

    @Override public void setCancelled() { data.setCancelled(true); }
    @Override public boolean getCancelled() { return data.isCancelled(); }
}

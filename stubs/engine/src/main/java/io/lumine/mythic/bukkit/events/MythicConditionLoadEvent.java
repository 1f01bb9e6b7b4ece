// Stand-in for the skill engine's event fired for a condition name it does not know.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;

public class MythicConditionLoadEvent extends ComponentLoadEvent<ISkillCondition> {
    public MythicConditionLoadEvent(Object container, String name, MythicLineConfig config) { super(container, name, config); }
    public String getConditionName() { return getName(); }
}

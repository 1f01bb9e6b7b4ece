// Stand-in for the skill engine's event fired for a targeter name it does not know.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.targeters.ISkillTargeter;

public class MythicTargeterLoadEvent extends ComponentLoadEvent<ISkillTargeter> {
    public MythicTargeterLoadEvent(Object container, String name, MythicLineConfig config) { super(container, name, config); }
    public String getTargeterName() { return getName(); }
}

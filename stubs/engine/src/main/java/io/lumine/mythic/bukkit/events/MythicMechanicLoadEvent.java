// Stand-in for the skill engine's event fired for a mechanic name it does not know.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;

public class MythicMechanicLoadEvent extends ComponentLoadEvent<ISkillMechanic> {
    public MythicMechanicLoadEvent(Object container, String name, MythicLineConfig config) { super(container, name, config); }
    public String getMechanicName() { return getName(); }
}

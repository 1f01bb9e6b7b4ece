// Stand-in for the skill engine's event fired for a drop name it does not know.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;

public class MythicDropLoadEvent extends ComponentLoadEvent<IDrop> {
    public MythicDropLoadEvent(Object container, String name, MythicLineConfig config) { super(container, name, config); }
    public String getDropName() { return getName(); }
}

// Stand-in for the skill engine's event fired for an audience name it does not know.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillAudience;

public class MythicAudienceLoadEvent extends ComponentLoadEvent<SkillAudience> {
    public MythicAudienceLoadEvent(String name, MythicLineConfig config) { super(null, name, config); }
    public String getAudienceName() { return getName(); }
}

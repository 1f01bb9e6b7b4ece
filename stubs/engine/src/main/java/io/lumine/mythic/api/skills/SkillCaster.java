// Stand-in for the skill engine's caster of skills (a player's data or a mob).
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;

public interface SkillCaster {
    AbstractEntity getEntity();
    default AbstractLocation getLocation() { return getEntity() == null ? null : getEntity().getLocation(); }
    default double getPower() { return 1; }
    default int getLevel() { return 1; }
    default java.util.UUID getUniqueId() { return getEntity() == null ? null : getEntity().getUniqueId(); }
}

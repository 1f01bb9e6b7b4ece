// Stand-in for the skill engine's condition checked on a location.
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractLocation;

public interface ILocationCondition extends ISkillCondition {
    boolean check(AbstractLocation location);
}

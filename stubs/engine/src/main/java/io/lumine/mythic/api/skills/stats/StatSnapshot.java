// Stand-in for the skill engine's frozen view of a caster's stats.
package io.lumine.mythic.api.skills.stats;

import io.lumine.mythic.core.skills.stats.StatType;

public interface StatSnapshot {
    double get(StatType type);
}

// Stand-in for the skill engine's stat whose value comes only from base values and modifiers.
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.core.skills.stats.StatType;

public class StaticStat extends StatType {
    public StaticStat(String key) { super(key); }
}

/*
 * A talent modifier with a linear value read from config: Base at level 1, plus PerLevel for each
 * level above it, limited to Min and Max.
 */
package io.lumine.mythicrpg.archetypes.talents.modifiers;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import lombok.Getter;

@Getter
public class SimpleTalentModifier extends TalentModifier
{
    private final String key;
    private final double base, perLevel, min, max;

    public SimpleTalentModifier(Talent talent, String modifierNode, MythicConfig config)
    {
        super(talent);
        this.key = modifierNode;
        this.base = config.getDouble("Base", 1);
        this.perLevel = config.getDouble("PerLevel", 0);
        this.min = config.getDouble("Min", -Double.MAX_VALUE);
        this.max = config.getDouble("Max", Double.MAX_VALUE);
    }

    @Override
    public double getValue(int level)
    {
        // Levels below 1 count as 1. With Base 2 and PerLevel 0.5, level 4 gives 2 + 3 × 0.5 =
        // 3.5, and level 0 gives 2.
        return Numbers.clamp(base + (Math.max(1, level) - 1) * perLevel, min, max);
    }
}

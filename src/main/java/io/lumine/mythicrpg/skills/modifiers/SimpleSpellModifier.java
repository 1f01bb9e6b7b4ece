package io.lumine.mythicrpg.skills.modifiers;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.skills.Spell;
import lombok.Data;

/**
 * Modifies a stat or effect of a spell by the formula Clamp( Base + (PerLevel * (Level - 1)), Min, Max ).
 * By default, Base is 1 and PerLevel is 0
 */
@Data
public class SimpleSpellModifier extends SpellModifier {
  private final String key;
  private final double base;
  private final double perLevel;
  private final double min;
  private final double max;

  public SimpleSpellModifier(Spell spell, String modifierNode, MythicConfig nestedConfig) {
    super(spell);
    this.key = modifierNode;

    this.base = nestedConfig.getDouble("Base", 1);
    this.perLevel = nestedConfig.getDouble("PerLevel", 0D);
    this.min = nestedConfig.getDouble("Min", -Double.MAX_VALUE);
    this.max = nestedConfig.getDouble("Max", Double.MAX_VALUE);
  }

  @Override
  public double getValue(int level) {
    // Level 1 yields Base exactly. For example, Base 1, PerLevel 0.5 at level 3 gives 1 + 2 * 0.5
    // = 2.0 before clamping.
    return Numbers.clamp(base + ((level - 1) * perLevel), min, max);
  }
}

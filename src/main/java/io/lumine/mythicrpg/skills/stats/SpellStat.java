/*
 * Holds one stat's level scaling, read once from config. The values are a base, a per-level
 * increment, clamp bounds and a modifier operation. getValue combines them for a given level.
 */
package io.lumine.mythicrpg.skills.stats;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatType;

public class SpellStat {

  private final StatType statType;
  private final StatModifierType operation;
  private final double base;
  private final double perLevel;
  private final double min;
  private final double max;

  public SpellStat(StatType statType, MythicConfig config) {

    this.statType = statType;

    // Decimal fields
    this.base = config.getDouble("Base", 0.0);
    this.perLevel = config.getDouble("PerLevel", 0.0);
    // The ±Double.MAX_VALUE defaults leave the result effectively unclamped unless Min or Max is
    // configured.
    this.min = config.getDouble("Min", -Double.MAX_VALUE);
    this.max = config.getDouble("Max", Double.MAX_VALUE);

    // Enum fields
    final String op = config.getString("Operation", "ADDITIVE");

    // Upper-casing makes the Operation name case-insensitive; when the lookup returns null,
    // ADDITIVE is used.
    final StatModifierType mayOp = StatModifierType.get(op.toUpperCase());
    this.operation = (mayOp == null) ? StatModifierType.ADDITIVE : mayOp;

  }


  public double getValue(int level) {
    // Level 1 yields the base. For example, base 2 and perLevel 0.5 at level 5 give 2 + 4 × 0.5 =
    // 4, which is then clamped into [min, max]. Level 0 gives base minus perLevel.
    return Numbers.clamp(base + ((level - 1) * perLevel), min, max);
  }

  public StatType getStatType() {
    return this.statType;
  }

  public StatModifierType getOperation() {
    return this.operation;
  }

  public double getBase() {
    return this.base;
  }

  public double getPerLevel() {
    return this.perLevel;
  }

  public double getMin() {
    return this.min;
  }

  public double getMax() {
    return this.max;
  }

}

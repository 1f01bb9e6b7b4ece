package io.lumine.mythicrpg.death;

import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Immutable XP-loss rule applied at death time.
 *
 * <p>Two losses are computed independently:
 * <ul>
 *   <li><b>Vanilla level</b> — percent/flat deducted from
 *       {@link Player#getLevel() player level}, clamped to the vanilla level floor.</li>
 *   <li><b>Mythic profile XP</b> — percent/flat applied to the
 *       {@link ProfileArchetypeData#getExperience() profile XP counter}.</li>
 * </ul>
 */
public class ExperienceLossRule {

    private final String id;
    private final int priority;

    /**
     * Percent values are fractions of the current amount: 1.0 removes all of it and 0.25 removes a
     * quarter.
     */
    private final double rpgPercent;
    private final double rpgFlat;
    private final int rpgLevelFloor;

    private final double vanillaPercent;
    private final double vanillaFlat;
    private final int vanillaLevelFloor;

    private final boolean dropVanillaXp;

    private final List<SkillCondition> conditions;
    private final List<String> rawConditionLines;

    public ExperienceLossRule(String id,
                              int priority,
                              double rpgPercent,
                              double rpgFlat,
                              int rpgLevelFloor,
                              double vanillaPercent,
                              double vanillaFlat,
                              int vanillaLevelFloor,
                              boolean dropVanillaXp,
                              List<SkillCondition> conditions,
                              List<String> rawConditionLines) {
        this.id = id;
        this.priority = priority;
        this.rpgPercent = rpgPercent;
        this.rpgFlat = rpgFlat;
        this.rpgLevelFloor = rpgLevelFloor;
        this.vanillaPercent = vanillaPercent;
        this.vanillaFlat = vanillaFlat;
        this.vanillaLevelFloor = vanillaLevelFloor;
        this.dropVanillaXp = dropVanillaXp;
        this.conditions = conditions;
        this.rawConditionLines = rawConditionLines;
    }

    /**
     * Lowest-priority fallback rule. Zero RPG loss, all vanilla levels lost, vanilla orbs
     * dropped.
     */
    public static ExperienceLossRule defaults() {
        return new ExperienceLossRule(
                "Default", Integer.MIN_VALUE,
                /*rpgPercent*/ 0.0,
                /*rpgFlat*/ 0.0,
                /*rpgLevelFloor*/ 0,
                /*vanillaPercent*/ 1.0,
                /*vanillaFlat*/ 0.0,
                /*vanillaLevelFloor*/ 0,
                /*dropVanillaXp*/ true,
                Collections.emptyList(),
                Collections.emptyList()
        );
    }

    public boolean matches(Profile profile) {
        return DeathRuleConditionEvaluator.evaluate(conditions, profile);
    }

    /**
     * Whether vanilla XP is preserved entirely. True when both vanilla percent and flat are zero
     * or below.
     */
    public boolean preservesVanillaXp() {
        // Negative values count as zero here, matching the clamping in the compute methods.
        return vanillaPercent <= 0.0 && vanillaFlat <= 0.0;
    }

    /**
     * Computes the amount of Mythic-profile XP lost when applying this rule to a player's
     * archetype data. Never returns a value above the current XP nor below 0.
     */
    public double computeRpgLossFor(ProfileArchetypeData data) {
        if (data == null) return 0.0;
        double current = data.getExperience();
        // Zero or negative XP loses nothing, so the result is never negative.
        if (current <= 0.0) return 0.0;
        double pct = Math.max(0.0, rpgPercent);
        double flat = Math.max(0.0, rpgFlat);
        // Example: 200 XP with 0.1 and a flat 5 loses 25. With 20 XP, 0.5 and a flat 15, the 25 is
        // capped at 20.
        double loss = current * pct + flat;
        return Math.min(current, loss);
    }

    /**
     * Computes the new vanilla {@link Player#getLevel()} value after applying this rule. The
     * result is clamped to {@code >= vanillaLevelFloor}. Returns the current level unchanged
     * when {@link #preservesVanillaXp} is true.
     */
    public int computeNewVanillaLevel(Player player) {
        if (player == null) return 0;
        int current = player.getLevel();
        // At or below the floor the level is returned as is, even when it is already under the
        // floor.
        if (current <= vanillaLevelFloor) return current;
        // Percent is clamped to 0..1 here. In the RPG loss, only the cap at the current XP limits
        // it.
        double pct = Math.max(0.0, Math.min(1.0, vanillaPercent));
        double flat = Math.max(0.0, vanillaFlat);
        // Example: level 30 with 0.25 and a flat 2 drops floor(7.5 + 2) = 9 levels, giving 21.
        // With a floor of 25 the result is 25.
        int dropped = (int) Math.floor(current * pct + flat);
        int target = current - dropped;
        return Math.max(vanillaLevelFloor, target);
    }

    /**
     * The total XP value to drop as orbs (approximation of the levels lost). Returns 0 when the
     * rule opts out of vanilla XP entirely or when no levels are lost.
     */
    public int computeDroppedExp(Player player, int newLevel) {
        if (player == null || !dropVanillaXp) return 0;
        int current = player.getLevel();
        // newLevel is expected to come from computeNewVanillaLevel. A level that did not fall
        // drops no orbs.
        int delta = current - newLevel;
        // Example: losing 3 levels drops 21 XP. Losing 20 would give 140, which is capped at 100.
        if (delta <= 0) return 0;
        // 7 XP per lost level, capped at 100.
        return Math.min(100, 7 * Math.max(1, delta));
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public double getRpgPercent() {
        return rpgPercent;
    }

    public double getRpgFlat() {
        return rpgFlat;
    }

    public int getRpgLevelFloor() {
        return rpgLevelFloor;
    }

    public double getVanillaPercent() {
        return vanillaPercent;
    }

    public double getVanillaFlat() {
        return vanillaFlat;
    }

    public int getVanillaLevelFloor() {
        return vanillaLevelFloor;
    }

    public boolean isDropVanillaXp() {
        return dropVanillaXp;
    }

    public List<SkillCondition> getConditions() {
        return conditions;
    }

    public List<String> getRawConditionLines() {
        return rawConditionLines;
    }
}

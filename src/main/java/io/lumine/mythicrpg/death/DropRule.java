/*
 * Holds one death drop rule: which of the four slot groups drop, two lists of item filters, and
 * the skill conditions that decide whether the rule applies to a profile. matches hands the
 * condition list to DeathRuleConditionEvaluator together with the profile. shouldDropSlot answers
 * per slot group, while matchesKeepFilter and matchesDropFilter report whether any filter in the
 * respective list accepts a stack. The constructor stores each list as given without copying it,
 * so changes to a passed list show through the getters.
 */
package io.lumine.mythicrpg.death;

import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Immutable drop rule for a {@link Profile} death: which slots drop, which items are kept or
 * dropped by filter, and the conditions under which the rule applies.
 */
public class DropRule {

    /**
     * The four slot groups a caller asks shouldDropSlot about, one per drop flag.
     */
    public enum SlotKind {ARMOR, HOTBAR, MAIN, OFFHAND}

    private final String id;
    /**
     * The defaults rule uses Integer.MIN_VALUE, so no configured priority is lower than the
     * fallback's.
     */
    private final int priority;

    private final boolean dropArmor;
    private final boolean dropHotbar;
    private final boolean dropMainInventory;
    private final boolean dropOffhand;

    private final List<DropFilter> keepFilters;
    private final List<DropFilter> dropFilters;

    private final List<SkillCondition> conditions;
    /**
     * The condition text is kept next to the parsed conditions.
     */
    private final List<String> rawConditionLines;

    public DropRule(String id,
                    int priority,
                    boolean dropArmor,
                    boolean dropHotbar,
                    boolean dropMainInventory,
                    boolean dropOffhand,
                    List<DropFilter> keepFilters,
                    List<DropFilter> dropFilters,
                    List<SkillCondition> conditions,
                    List<String> rawConditionLines) {
        this.id = id;
        this.priority = priority;
        this.dropArmor = dropArmor;
        this.dropHotbar = dropHotbar;
        this.dropMainInventory = dropMainInventory;
        this.dropOffhand = dropOffhand;
        this.keepFilters = keepFilters;
        this.dropFilters = dropFilters;
        this.conditions = conditions;
        this.rawConditionLines = rawConditionLines;
    }

    /**
     * Compiled-in fallback rule with the lowest priority. Drops every slot, keeps nothing.
     */
    public static DropRule defaults() {
        // All four flags are true and all lists are empty, so neither filter method can match a
        // stack for this rule.
        return new DropRule(
                "Default",
                Integer.MIN_VALUE,
                /*dropArmor*/ true,
                /*dropHotbar*/ true,
                /*dropMainInventory*/ true,
                /*dropOffhand*/ true,
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList()
        );
    }

    /**
     * Whether this rule's conditions match the given profile.
     */
    public boolean matches(Profile profile) {
        return DeathRuleConditionEvaluator.evaluate(conditions, profile);
    }

    public boolean shouldDropSlot(SlotKind slot) {
        // The switch has no default branch, so adding a SlotKind constant needs a new case here or
        // the switch no longer compiles.
        return switch (slot) {
            case ARMOR -> dropArmor;
            case HOTBAR -> dropHotbar;
            case MAIN -> dropMainInventory;
            case OFFHAND -> dropOffhand;
        };
    }

    public boolean matchesKeepFilter(ItemStack stack) {
        // Any single matching filter is enough; with an empty list the result is false.
        for (DropFilter f : keepFilters) {
            if (f.test(stack)) return true;
        }
        return false;
    }

    public boolean matchesDropFilter(ItemStack stack) {
        // Same any-match rule as matchesKeepFilter, applied to the drop filters.
        for (DropFilter f : dropFilters) {
            if (f.test(stack)) return true;
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDropArmor() {
        return dropArmor;
    }

    public boolean isDropHotbar() {
        return dropHotbar;
    }

    public boolean isDropMainInventory() {
        return dropMainInventory;
    }

    public boolean isDropOffhand() {
        return dropOffhand;
    }

    public List<DropFilter> getKeepFilters() {
        return keepFilters;
    }

    public List<DropFilter> getDropFilters() {
        return dropFilters;
    }

    public List<SkillCondition> getConditions() {
        return conditions;
    }

    public List<String> getRawConditionLines() {
        return rawConditionLines;
    }
}

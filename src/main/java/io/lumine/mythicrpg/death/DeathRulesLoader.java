/*
 * Builds a DeathRules from the DeathControl config section. The Default drop and experience-loss
 * entries are parsed against the built-in defaults. Every other named subsection becomes an
 * override that takes its unset flags and numbers from that parsed Default. Overrides are sorted
 * by descending priority, because DeathRules picks the first matching one. Filter and condition
 * lines are parsed one at a time, and bad lines are logged and skipped without failing the load.
 */
package io.lumine.mythicrpg.death;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Parses the plugin config's {@code DeathControl:} section into a
 * {@link DeathRules} aggregate.
 *
 * <p>Schema (all keys optional, missing values fall back to the defaults):
 *
 * <pre>
 * DeathControl:
 *   DropRules:
 *     Default:
 *       DropArmor
 *       DropHotbar
 *       DropMainInventory
 *       DropOffhand
 *       KeepFilters
 *       DropFilters
 *     name:
 *       Priority
 *       Conditions
 *       (any Default key)
 *   ExperienceLoss:
 *     Default:
 *       RPGPercent
 *       RPGFlat
 *       RPGLevelFloor
 *       VanillaPercent
 *       VanillaFlat
 *       VanillaLevelFloor          # clamped to 0..21863
 *       DropVanillaXp
 *     name:
 *       Priority
 *       Conditions
 *       (any Default key)
 * </pre>
 */
public final class DeathRulesLoader
{
    private DeathRulesLoader()
    {
    }

    /**
     * Graveyards are passed through unchanged; only the drop and experience-loss rules come from
     * this section.
     */
    public static DeathRules load(ConfigurationSection deathControlSection, List<Graveyard> graveyards)
    {
        // With no DeathControl section, the given graveyards are kept and the built-in defaults
        // are used with no overrides.
        if (deathControlSection == null)
        {
            return new DeathRules(graveyards, DropRule.defaults(), Collections.emptyList(),
                ExperienceLossRule.defaults(), Collections.emptyList());
        }

        // ---- Drop rules ----------------------------------------------
        List<DropRule> dropOverrides = new ArrayList<>();
        DropRule defaultDropRule;
        ConfigurationSection dropRulesSection = deathControlSection.getConfigurationSection("DropRules");
        if (dropRulesSection == null)
        {
            defaultDropRule = DropRule.defaults();
        }
        else
        {
            // A missing Default subsection makes parseDropRule return DropRule.defaults() itself,
            // so overrides then inherit straight from the built-in rule.
            defaultDropRule = parseDropRule(dropRulesSection.getConfigurationSection("Default"), "Default", DropRule.defaults());
            for (String key : dropRulesSection.getKeys(false))
            {
                // Default is skipped in any letter case so it is never added again as an override,
                // and keys holding plain values instead of subsections are ignored.
                if (key.equalsIgnoreCase("Default")) continue;
                ConfigurationSection section = dropRulesSection.getConfigurationSection(key);
                if (section == null) continue;
                // Each override inherits from the parsed default, not from the built-in defaults.
                dropOverrides.add(parseDropRule(section, key, defaultDropRule));
            }
            // Reversing the ascending comparator puts the highest priority first; List.sort is
            // stable, so equal priorities keep the order getKeys returned.
            dropOverrides.sort(Comparator.comparingInt(DropRule::getPriority).reversed());
        }

        // ---- XP loss rules -------------------------------------------
        List<ExperienceLossRule> xpOverrides = new ArrayList<>();
        ExperienceLossRule defaultXpRule;
        ConfigurationSection xpSection = deathControlSection.getConfigurationSection("ExperienceLoss");
        if (xpSection == null)
        {
            defaultXpRule = ExperienceLossRule.defaults();
        }
        else
        {
            // Same flow as the drop rules: Default inherits from the built-in rule, overrides
            // inherit from the parsed Default, then a stable sort by descending priority.
            defaultXpRule = parseXpLossRule(xpSection.getConfigurationSection("Default"), "Default",
                ExperienceLossRule.defaults());
            for (String key : xpSection.getKeys(false))
            {
                if (key.equalsIgnoreCase("Default")) continue;
                ConfigurationSection section = xpSection.getConfigurationSection(key);
                if (section == null) continue;
                xpOverrides.add(parseXpLossRule(section, key, defaultXpRule));
            }
            xpOverrides.sort(Comparator.comparingInt(ExperienceLossRule::getPriority).reversed());
        }

        return new DeathRules(graveyards, defaultDropRule, dropOverrides, defaultXpRule, xpOverrides);
    }

    /**
     * Returns the fallback object itself when the section is missing; otherwise builds a new rule
     * under the given id.
     */
    public static DropRule parseDropRule(ConfigurationSection section, String id, DropRule fallback)
    {
        if (section == null) return fallback;
        // Each flag falls back to the fallback rule's value, so an override that sets only
        // DropArmor copies the other three flags from its default.
        boolean dropArmor = section.getBoolean("DropArmor", fallback.isDropArmor());
        boolean dropHotbar = section.getBoolean("DropHotbar", fallback.isDropHotbar());
        boolean dropMain = section.getBoolean("DropMainInventory", fallback.isDropMainInventory());
        boolean dropOffhand = section.getBoolean("DropOffhand", fallback.isDropOffhand());
        // Filter lists are not inherited: an override without KeepFilters gets an empty list even
        // when the default has filters.
        List<DropFilter> keepFilters = parseFilterList(
            section.getStringList("KeepFilters"),
            "DropRules." + id + ".KeepFilters");
        List<DropFilter> dropFilters = parseFilterList(
            section.getStringList("DropFilters"),
            "DropRules." + id + ".DropFilters");
        // Priority is not inherited: an entry named Default in any case defaults to
        // Integer.MIN_VALUE and any other to 0, so two overrides without Priority both sort at 0.
        int priority = section.getInt("Priority", "Default".equalsIgnoreCase(id) ? Integer.MIN_VALUE : 0);
        // The raw lines are kept next to the parsed conditions; an override without Conditions
        // gets none, not the default's.
        List<String> rawCond = section.getStringList("Conditions");
        List<SkillCondition> conditions = parseConditionLines(rawCond, "DropRules." + id);
        return new DropRule(id, priority, dropArmor, dropHotbar, dropMain, dropOffhand,
            keepFilters, dropFilters, conditions, rawCond);
    }

    /**
     * Mirrors parseDropRule: numbers and the DropVanillaXp flag fall back to the fallback rule,
     * while priority and conditions do not.
     */
    public static ExperienceLossRule parseXpLossRule(ConfigurationSection section, String id,
                                                     ExperienceLossRule fallback)
    {
        if (section == null) return fallback;
        double rpgPct = section.getDouble("RPGPercent", fallback.getRpgPercent());
        double rpgFlat = section.getDouble("RPGFlat", fallback.getRpgFlat());
        int rpgFloor = section.getInt("RPGLevelFloor", fallback.getRpgLevelFloor());
        double vanillaPct = section.getDouble("VanillaPercent", fallback.getVanillaPercent());
        double vanillaFlat = section.getDouble("VanillaFlat", fallback.getVanillaFlat());
        // The floor is clamped into 0..21863, so -5 becomes 0 and 30000 becomes 21863.
        int vanillaFloor = Math.max(0, Math.min(21863,
            section.getInt("VanillaLevelFloor", fallback.getVanillaLevelFloor())));
        boolean dropVanilla = section.getBoolean("DropVanillaXp", fallback.isDropVanillaXp());
        int priority = section.getInt("Priority", "Default".equalsIgnoreCase(id) ? Integer.MIN_VALUE : 0);
        List<String> rawCond = section.getStringList("Conditions");
        List<SkillCondition> conditions = parseConditionLines(rawCond, "ExperienceLoss." + id);
        return new ExperienceLossRule(id, priority, rpgPct, rpgFlat, rpgFloor,
            vanillaPct, vanillaFlat, vanillaFloor, dropVanilla, conditions, rawCond);
    }

    private static List<DropFilter> parseFilterList(List<String> lines, String contextLabel)
    {
        // Null or empty input returns an empty list without logging.
        if (lines == null || lines.isEmpty()) return Collections.emptyList();
        List<DropFilter> filters = new ArrayList<>();
        for (String line : lines)
        {
            try
            {
                // A line that DropFilter.parse rejects with IllegalArgumentException is logged
                // with its context label and dropped, and the remaining lines still load.
                filters.add(DropFilter.parse(line));
            }
            catch (IllegalArgumentException ex)
            {
                MythicLogger.error("DeathControl: invalid {0} filter '{1}': {2}",
                    contextLabel, line, ex.getMessage());
            }
        }
        // The result is unmodifiable, so a rule's filter list cannot be changed through it.
        return Collections.unmodifiableList(filters);
    }

    /**
     * Parses a list of condition lines into {@link SkillCondition}
     * instances. Invalid or failing lines are logged and skipped.
     */
    public static List<SkillCondition> parseConditionLines(List<String> lines, String contextLabel)
    {
        if (lines == null || lines.isEmpty()) return Collections.emptyList();
        List<SkillCondition> result = new ArrayList<>();
        for (String line : lines)
        {
            // Null and blank lines are skipped without a log entry.
            if (line == null || line.isBlank()) continue;
            try
            {
                // Each line goes through MythicLineConfigImpl.unparseBlock before the skill
                // manager resolves it to a condition.
                SkillCondition resolved = MythicBukkit.inst().getSkillManager()
                    .getCondition(MythicLineConfigImpl.unparseBlock(line));
                // An unresolvable condition comes back as an InvalidCondition object instead of an
                // exception, so it needs its own check and log message.
                if ((Object) resolved instanceof InvalidCondition)
                {
                    MythicLogger.error("DeathControl {0}: invalid condition '{1}'", contextLabel, line);
                    continue;
                }
                result.add(resolved);
            }
            catch (Throwable ex)
            {
                // Any Throwable is caught, so one bad line cannot abort loading of the section.
                MythicLogger.error("DeathControl {0}: error parsing condition '{1}': {2}",
                    contextLabel, line, ex.getMessage());
            }
        }
        return Collections.unmodifiableList(result);
    }
}

/*
 * Adds stat modifiers to a player's stat registry while a talent has points, using the component
 * itself as the stat source so its values can be removed together. Each TalentStatGrant supplies a
 * stat type, an operation and a value resolved from the invested points. applyTalent writes the
 * values silently, recalculates dirty stats once, and registers a runtime effect on the profile
 * whose callback removes them; removeTalent undoes both steps. The Factory parses config lines of
 * the form "<stat> <formula> [operation]" into grants, and the map constructor turns constant
 * legacy values into grants.
 */
package io.lumine.mythicrpg.archetypes.talents.components;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.modifiers.TalentStatGrant;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class StatTalentComponent implements TalentComponent, StatSource
{
    /**
     * Never null; the grants are applied in list order.
     */
    private final List<TalentStatGrant> stats;

    public StatTalentComponent(Map<StatType, Map<StatModifierType, Double>> stats)
    {
        this.stats = fromLegacyStats(stats);
    }

    public StatTalentComponent(Collection<TalentStatGrant> stats)
    {
        // List.copyOf takes an unmodifiable snapshot, so later changes to the factory's list do
        // not reach this component.
        this.stats = stats == null ? List.of() : List.copyOf(stats);
    }

    @Override
    public void initializeTalent(Profile profile, int points)
    {
        // First-time setup behaves exactly like a later change in points.
        applyTalent(profile, points);
    }

    @Override
    public void applyTalent(Profile profile, int points)
    {
        if(profile == null || profile.getPlayerData() == null || stats.isEmpty()) return;
        // Non-positive points strip the stats rather than applying zero-valued modifiers.
        if(points <= 0) {removeTalent(profile); return;}
        StatRegistry statRegistry = profile.getPlayerData().getStatRegistry();
        if(statRegistry == null) return;

        // Pairs with untrackRuntimeEffect in removeTalent; the callback lets the profile undo
        // these stats without calling this component directly.
        profile.trackRuntimeEffect(this, () -> removeTalent(profile));
        for(TalentStatGrant stat : stats)
        {
            StatType statType = stat.getStatType();
            if(statType == null) continue;
            // Writes go in silently and updateDirtyStats runs once after the loop, so several
            // grants cause a single recalculation.
            statRegistry.putValueSilently(statType, this, stat.getOperation(), stat.resolve(profile, points));
        }
        statRegistry.updateDirtyStats();
    }

    @Override
    public void removeTalent(Profile profile)
    {
        if(profile == null || profile.getPlayerData() == null || stats.isEmpty()) return;
        StatRegistry statRegistry = profile.getPlayerData().getStatRegistry();
        if(statRegistry == null) return;

        // Removal works per distinct stat type with this component as the source, matching the
        // source key used when applying.
        for(StatType statType : getStatTypes())
        {
            if(statType == null) continue;
            statRegistry.removeValueSilently(statType, this);
        }
        statRegistry.updateDirtyStats();
        profile.untrackRuntimeEffect(this);
    }

    /**
     * The LinkedHashSet keeps first-seen order and drops duplicates, so a stat granted with two
     * operations is removed only once.
     */
    private Collection<StatType> getStatTypes()
    {
        LinkedHashSet<StatType> statTypes = new LinkedHashSet<>();
        for(TalentStatGrant stat : stats)
        {
            if(stat.getStatType() == null) continue;
            statTypes.add(stat.getStatType());
        }
        return statTypes;
    }

    /**
     * Null inner maps and null values are skipped. These grants carry no talent and use the
     * constant constructor, which scales by rank, so each value is multiplied or raised by the
     * points according to its operation.
     */
    private static List<TalentStatGrant> fromLegacyStats(Map<StatType, Map<StatModifierType, Double>> stats)
    {
        if(stats == null || stats.isEmpty()) return List.of();

        List<TalentStatGrant> grants = new ArrayList<>();
        for(Map.Entry<StatType, Map<StatModifierType, Double>> statEntry : stats.entrySet())
        {
            if(statEntry.getValue() == null) continue;
            for(Map.Entry<StatModifierType, Double> modifierEntry : statEntry.getValue().entrySet())
            {
                if(modifierEntry.getValue() == null) continue;
                grants.add(new TalentStatGrant(null, statEntry.getKey(), modifierEntry.getKey(), modifierEntry.getValue()));
            }
        }
        return grants;
    }

    public static class Factory implements TalentComponentFactory
    {
        private final Talent talent;
        private final List<TalentStatGrant> stats = new ArrayList<>();

        public Factory(Talent talent, MythicConfig talentConfig, MythicConfig componentConfig)
        {
            this.talent = talent;
            // Stats come only from the component config; with none, create returns null.
            if(componentConfig != null) loadStats(componentConfig.getStringList("Stats"));
        }

        @Override
        public TalentComponent create()
        {
            if(stats.isEmpty()) return null;
            return new StatTalentComponent(stats);
        }

        private void loadStats(List<String> lstStats)
        {
            if(lstStats == null || lstStats.isEmpty()) return;

            for(String stat : lstStats)
            {
                try
                {
                    // For example, "Health 5 additive" gives stat Health, formula "5" and
                    // operation ADDITIVE. Only split[1] becomes the formula, so a formula must not
                    // contain whitespace.
                    String[] split = stat.trim().split("\\s+");
                    if(split.length < 2)
                    {
                        Log.warn("Talent STATS: malformed entry {0}, expected <stat> <formula>", stat);
                        continue;
                    }

                    String statName = split[0];
                    Optional<StatType> maybeStat = MythicBukkit.inst().getStatManager().getStat(statName);
                    // An unknown stat skips just this line; the remaining lines are still parsed.
                    if(maybeStat.isEmpty())
                    {
                        Log.warn("Talent STATS: references unknown stat {0}", statName);
                        continue;
                    }

                    StatType statType = maybeStat.get();
                    String valueExpression = split[1];
                    PlaceholderDouble value = PlaceholderDouble.of(valueExpression);
                    StatModifierType operation = getOperation(split);
                    stats.add(new TalentStatGrant(talent, statType, operation, value, shouldScaleWithRank(valueExpression)));
                }
                catch (Exception ex)
                {
                    // Any failure while parsing one entry is logged, and that entry alone is
                    // dropped.
                    Log.warn("Talent STATS: failed to parse entry {0}: {1}", stat, ex.getMessage());
                }
            }
        }
        private StatModifierType getOperation(String[] split)
        {
            // A missing or unrecognised operation token falls back to ADDITIVE; the token is
            // upper-cased before lookup, so case does not matter.
            if(split.length <= 2) return StatModifierType.ADDITIVE;

            StatModifierType resolved = StatModifierType.get(split[2].toUpperCase(Locale.ROOT));
            return resolved != null ? resolved : StatModifierType.ADDITIVE;
        }

        // Expressions referencing a talent modifier are not scaled by rank again
        private boolean shouldScaleWithRank(String valueExpression)
        {
            // The check ignores case, and a null expression counts as scaling.
            return valueExpression == null || !valueExpression.toLowerCase(Locale.ROOT).contains("<talent.mod");
        }
    }
}

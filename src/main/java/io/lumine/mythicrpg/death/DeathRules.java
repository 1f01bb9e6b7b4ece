package io.lumine.mythicrpg.death;

import io.lumine.mythicrpg.profiles.Profile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Aggregate of every death-handling rule configured for the plugin:
 * a list of {@link Graveyard}s plus default and override
 * {@link DropRule}s and {@link ExperienceLossRule}s.
 *
 * <p>Selection model is <em>single pick</em>: each layer holds one
 * active rule per death. There is no merging.</p>
 */
public class DeathRules
{
    /**
     * List order is the final tie-breaker in selectGraveyard.
     */
    private final List<Graveyard> graveyards;
    private final DropRule defaultDropRule;
    private final List<DropRule> dropRuleOverrides;
    private final ExperienceLossRule defaultXpLossRule;
    private final List<ExperienceLossRule> xpLossOverrides;

    /**
     * Lists are stored as passed, not copied; the getters return these same instances.
     */
    public DeathRules(
        List<Graveyard> graveyards,
        DropRule defaultDropRule,
        List<DropRule> dropRuleOverrides,
        ExperienceLossRule defaultXpLossRule,
        List<ExperienceLossRule> xpLossOverrides)
    {
        this.graveyards = graveyards;
        this.defaultDropRule = defaultDropRule;
        this.dropRuleOverrides = dropRuleOverrides;
        this.defaultXpLossRule = defaultXpLossRule;
        this.xpLossOverrides = xpLossOverrides;
    }

    /**
     * No graveyards, default drop and experience-loss rules, no overrides.
     */
    public static DeathRules defaults()
    {
        return new DeathRules(
            Collections.emptyList(),
            DropRule.defaults(),
            Collections.emptyList(),
            ExperienceLossRule.defaults(),
            Collections.emptyList());
    }

    /**
     * Picks the respawn graveyard for a Player who died at
     * {@code player}'s current location. Candidates must be in the
     * same world, have a resolvable location and match the profile.
     * The highest priority wins, then the one closest to the death
     * location, with declaration order breaking remaining ties.
     */
    public Optional<Graveyard> selectGraveyard(Player player, Profile profile)
    {
        // Returns empty here, so no graveyard target is queued.
        if (player == null || this.graveyards.isEmpty()) return Optional.empty();

        // World names compare case-insensitively.
        String worldName = player.getWorld().getName();
        // Ranking uses squared distance, which orders the same as real distance without a square
        // root.
        Location deathLoc = player.getLocation();

        // Filter for candidates, then pick by descending priority and
        // ascending squared distance from the death location. min()
        // returns the FIRST min in stream encounter order on ties,
        // which is the graveyard declaration order.
        return this.graveyards.stream()
            .filter(graveyard -> graveyard.getWorldName().equalsIgnoreCase(worldName))
            .filter(graveyard -> graveyard.resolveLocation().isPresent())
            .filter(graveyard -> graveyard.matches(profile))
            .min(
                Comparator.comparingInt((Graveyard graveyard) -> -graveyard.getPriority())
                    .thenComparingDouble(graveyard -> graveyard.squaredDistanceTo(deathLoc))
            );
    }

    /**
     * Selects the active {@link DropRule}: the first override whose
     * conditions match wins. Falls back to
     * {@link #defaultDropRule} when no override matches.
     */
    public DropRule selectDropRule(Profile profile)
    {
        // Overrides are checked in list order; the loader sorts them by descending priority with a
        // stable sort, so equal priorities keep config order.
        for (DropRule rule : this.dropRuleOverrides)
        {
            if (rule.matches(profile)) return rule;
        }
        // The default is returned without evaluating its conditions.
        return this.defaultDropRule;
    }

    /**
     * Selects the active {@link ExperienceLossRule} after the same
     * single-pick override flow.
     */
    public ExperienceLossRule selectXpLossRule(Profile profile)
    {
        // Same flow: list order, first match wins, default returned without a condition check.
        for (ExperienceLossRule rule : this.xpLossOverrides)
        {
            if (rule.matches(profile)) return rule;
        }
        return this.defaultXpLossRule;
    }

    public List<Graveyard> getGraveyards()
    {
        return this.graveyards;
    }

    public DropRule getDefaultDropRule()
    {
        return this.defaultDropRule;
    }

    public List<DropRule> getDropRuleOverrides()
    {
        return this.dropRuleOverrides;
    }

    public ExperienceLossRule getDefaultXpLossRule()
    {
        return this.defaultXpLossRule;
    }

    public List<ExperienceLossRule> getXpLossOverrides()
    {
        return this.xpLossOverrides;
    }
}

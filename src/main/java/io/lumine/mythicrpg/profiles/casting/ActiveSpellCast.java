/*
 * Tracks one timed spell cast for a profile. At construction it captures the player's location,
 * the configured cast time and the player's casting speed, and scales the cast time by that speed.
 * A driver calls tick once per tick until isComplete reports true; it may lengthen the cast
 * through extend or setRemainingTicks, or end it with markComplete, while displays read
 * getProgress and the second-based getters. As a StatSource it adds the spell's cast stat
 * modifiers to the player's stat registry under its own identity, and closeCastingEffects closes
 * the display and removes those modifiers again.
 */
package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.stats.CastingSpeedStat;
import io.lumine.mythicrpg.skills.stats.RPGStats;

import java.util.UUID;

import org.bukkit.Location;

public class ActiveSpellCast implements StatSource {
    /**
     * A fresh random id for each cast; CastTimeDisplay shows it through the {cast_id} placeholder.
     */
    private final UUID castId = UUID.randomUUID();
    private final Profile profile;
    private final LearnedSkill learnedSkill;
    private final Spell spell;
    private final SpellCastOptions options;
    private final SkillMetadata startMetadata;
    private final Location startLocation;
    /**
     * The unscaled cast time from the options; totalTicks starts as the speed-scaled value and
     * only grows afterwards, through extend or setRemainingTicks.
     */
    private final int originalTotalTicks;
    private final double castingSpeed;

    private int totalTicks;
    private int remainingTicks;
    /**
     * The running total that extend has added, which lets extend cap all pushback at the maxTicks
     * its caller passes.
     */
    private int pushbackTicks;
    private boolean consumedReagents;
    private SpellCastCancelReason cancelReason;
    private CastTimeDisplay display;
    private boolean statModifiersApplied;
    /**
     * Starts at 1, so shouldIgnoreInteraction reports true until the first tick call.
     */
    private int interactionGraceTicks = 1;

    public ActiveSpellCast(LearnedSkill learnedSkill, SkillMetadata startMetadata) {
        this.profile = learnedSkill.getProfile();
        this.learnedSkill = learnedSkill;
        this.spell = learnedSkill.getSkill();
        this.options = spell.getCastOptions();
        this.startMetadata = startMetadata;
        // Cloned so the stored start point is a separate Location object from the player's.
        this.startLocation = profile.getPlayer().getLocation().clone();
        this.originalTotalTicks = options.getCastTimeTicks(startMetadata);
        this.castingSpeed = RPGStats.getCastingSpeed(profile);
        // Needs originalTotalTicks and castingSpeed, so it must stay after both assignments.
        this.totalTicks = getAdjustedCastTimeTicks(originalTotalTicks, castingSpeed);
        this.remainingTicks = totalTicks;
    }

    /**
     * Both counters stop at zero, so ticking after completion changes nothing.
     */
    public void tick() {
        if (interactionGraceTicks > 0) {
            interactionGraceTicks--;
        }
        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    public boolean isComplete() {
        return remainingTicks <= 0;
    }

    public boolean isInstantAfterCastingSpeed() {
        return options.isInstantAfterCastingSpeed(startMetadata, totalTicks);
    }

    /**
     * Leaves totalTicks as it is, so getProgress jumps to 1.
     */
    public void markComplete() {
        remainingTicks = 0;
    }

    public boolean shouldIgnoreInteraction() {
        return interactionGraceTicks > 0;
    }

    public void markReagentsConsumed() {
        consumedReagents = true;
    }

    public void markCancelled(SpellCastCancelReason reason) {
        cancelReason = reason;
    }

    public void setDisplay(CastTimeDisplay display) {
        this.display = display;
    }

    public void closeDisplay() {
        if (display == null) {
            return;
        }
        display.close();
        display = null;
    }

    /**
     * The flag makes repeat calls no-ops. Each modifier is registered with this cast as its
     * source, and dirty stats are recalculated once, after the loop.
     */
    public void applyStatModifiers() {
        if (statModifiersApplied || options.getStatModifiers().isEmpty() || profile.getPlayerData() == null) {
            return;
        }
        StatRegistry statRegistry = profile.getPlayerData().getStatRegistry();
        for (CastStatModifier modifier : options.getStatModifiers()) {
            statRegistry.putValueSilently(modifier.getStatType(), this, modifier.getOperation(), modifier.getValue());
        }
        statRegistry.updateDirtyStats();
        statModifiersApplied = true;
    }

    public void closeCastingEffects() {
        closeDisplay();
        removeStatModifiers();
    }

    /**
     * If player data has gone away, the flag stays set and nothing is removed.
     */
    private void removeStatModifiers() {
        if (!statModifiersApplied || profile.getPlayerData() == null) {
            return;
        }
        StatRegistry statRegistry = profile.getPlayerData().getStatRegistry();
        for (CastStatModifier modifier : options.getStatModifiers()) {
            statRegistry.removeValueSilently(modifier.getStatType(), this);
        }
        statRegistry.updateDirtyStats();
        statModifiersApplied = false;
    }

    /**
     * Returns the ticks actually added. Example: maxTicks 20, pushbackTicks 15, ticks 10 gives
     * applied 5, so pushback reaches 20, remaining and total each grow by 5, and every later call
     * returns 0. Growing total as well keeps progress from jumping backwards.
     */
    public int extend(int ticks, int maxTicks) {
        if (ticks <= 0 || maxTicks <= 0 || pushbackTicks >= maxTicks) {
            return 0;
        }
        int applied = Math.min(ticks, maxTicks - pushbackTicks);
        pushbackTicks += applied;
        remainingTicks += applied;
        totalTicks += applied;
        return applied;
    }

    /**
     * Negative values clamp to 0. Raising remaining above the total also raises the total, so
     * progress stays in 0..1: with total 40, setting 60 makes total 60 and progress 0.
     */
    public void setRemainingTicks(int remainingTicks) {
        this.remainingTicks = Math.max(0, remainingTicks);
        if (this.remainingTicks > totalTicks) {
            totalTicks = this.remainingTicks;
        }
    }

    /**
     * A zero total, as for an instant cast, counts as finished. Example: total 40, remaining 10
     * gives 30 / 40 = 0.75.
     */
    public double getProgress() {
        if (totalTicks <= 0) {
            return 1;
        }
        return Math.max(0, Math.min(1, (double) (totalTicks - remainingTicks) / (double) totalTicks));
    }

    /**
     * Divides by 20 ticks per second, so 30 ticks gives 1.5.
     */
    public double getRemainingSeconds() {
        return remainingTicks / 20.0;
    }

    public double getTotalSeconds() {
        return totalTicks / 20.0;
    }

    /**
     * Divides the cast time by the speed and rounds up. Example: 40 ticks at speed 2.0 gives 20,
     * and at speed 3.0 gives ceil(13.33) = 14. The speed is floored at
     * CastingSpeedStat.DEFAULT_MIN_VALUE before dividing, and a positive cast time never rounds
     * down to 0 ticks.
     */
    static int getAdjustedCastTimeTicks(int castTimeTicks, double castingSpeed) {
        if (castTimeTicks <= 0) {
            return 0;
        }
        return Math.max(1, (int) Math.ceil(castTimeTicks / Math.max(CastingSpeedStat.DEFAULT_MIN_VALUE, castingSpeed)));
    }

    public UUID getCastId() {
        return castId;
    }

    public Profile getProfile() {
        return profile;
    }

    public LearnedSkill getLearnedSkill() {
        return learnedSkill;
    }

    public Spell getSpell() {
        return spell;
    }

    public SpellCastOptions getOptions() {
        return options;
    }

    public SkillMetadata getStartMetadata() {
        return startMetadata;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public int getOriginalTotalTicks() {
        return originalTotalTicks;
    }

    public double getCastingSpeed() {
        return castingSpeed;
    }

    public int getTotalTicks() {
        return totalTicks;
    }

    public int getRemainingTicks() {
        return remainingTicks;
    }

    public int getPushbackTicks() {
        return pushbackTicks;
    }

    public boolean isConsumedReagents() {
        return consumedReagents;
    }

    public SpellCastCancelReason getCancelReason() {
        return cancelReason;
    }
}

/*
 * Holds one spell's cast timing and interruption settings, read from a MythicConfig where every
 * key falls back to a Defaults record (the plugin's configured defaults unless a caller passes its
 * own). Durations stay as PlaceholderDuration values and become ticks only when asked, optionally
 * resolved against a SkillMetadata so placeholders see the caster's context. A null or absent
 * duration counts as 0 ticks, and negative results are clamped to 0. The instant-cast checks build
 * on those tick getters. All fields are final and the stat modifier list is copied into an
 * unmodifiable list.
 */
package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.MythicRPG;

import java.util.List;
import java.util.Objects;

/**
 * Cast timing and interruption options for a spell.
 */
public class SpellCastOptions {

    /**
     * Read from the top-level CastTime key or from Casting.CastTime, parsed with
     * DurationUnit.SECONDS; 0 or fewer ticks makes the cast instant.
     */
    private final PlaceholderDuration castTimeDuration;
    /**
     * Parsed with DurationUnit.TICKS; a cast whose speed-adjusted time falls to this many ticks or
     * fewer counts as instant, and 0 disables that rule.
     */
    private final PlaceholderDuration instantCastThresholdDuration;
    private final UsabilityTiming usabilityTiming;
    private final ReagentTiming reagentTiming;
    private final boolean refundReagentsOnCancel;
    private final boolean cancelOnMove;
    private final double movementTolerance;
    private final boolean cancelOnDamage;
    private final boolean cancelOnInteraction;
    private final boolean interruptible;
    private final boolean damagePushback;
    private final PlaceholderDuration damagePushbackDuration;
    private final PlaceholderDuration maxDamagePushbackDuration;
    private final boolean reevaluateTargets;
    private final ConcurrentPolicy concurrentPolicy;
    private final List<CastStatModifier> statModifiers;

    private SpellCastOptions(PlaceholderDuration castTimeDuration,
            PlaceholderDuration instantCastThresholdDuration,
            UsabilityTiming usabilityTiming,
            ReagentTiming reagentTiming,
            boolean refundReagentsOnCancel,
            boolean cancelOnMove,
            double movementTolerance,
            boolean cancelOnDamage,
            boolean cancelOnInteraction,
            boolean interruptible,
            boolean damagePushback,
            PlaceholderDuration damagePushbackDuration,
            PlaceholderDuration maxDamagePushbackDuration,
            boolean reevaluateTargets,
            ConcurrentPolicy concurrentPolicy,
            List<CastStatModifier> statModifiers) {
        this.castTimeDuration = castTimeDuration;
        this.instantCastThresholdDuration = instantCastThresholdDuration;
        this.usabilityTiming = usabilityTiming;
        this.reagentTiming = reagentTiming;
        this.refundReagentsOnCancel = refundReagentsOnCancel;
        this.cancelOnMove = cancelOnMove;
        // Negative tolerances are clamped, so -1.5 is stored as 0.0.
        this.movementTolerance = Math.max(0.0D, movementTolerance);
        this.cancelOnDamage = cancelOnDamage;
        this.cancelOnInteraction = cancelOnInteraction;
        this.interruptible = interruptible;
        this.damagePushback = damagePushback;
        this.damagePushbackDuration = damagePushbackDuration;
        this.maxDamagePushbackDuration = maxDamagePushbackDuration;
        this.reevaluateTargets = reevaluateTargets;
        this.concurrentPolicy = concurrentPolicy;
        // A null list becomes empty; otherwise List.copyOf makes an unmodifiable copy (rejecting
        // null elements), so later changes to the caller's list do not reach this object.
        this.statModifiers = statModifiers == null ? List.of() : List.copyOf(statModifiers);
    }

    /**
     * Needs the plugin instance and its configuration loaded, since the fallback values come from
     * there.
     */
    public static SpellCastOptions from(MythicConfig config) {
        return from(config, MythicRPG.inst().getConfiguration().getDefaultSpellCastOptions());
    }

    /**
     * Each key is read with the matching Defaults value as fallback. Default durations are
     * serialized back to strings so the config parser can reparse them as the fallback. Stat
     * modifiers are loaded only when the Casting.StatModifiers section exists; otherwise the
     * defaults' list is used as a whole.
     */
    static SpellCastOptions from(MythicConfig config, Defaults defaults) {
        List<CastStatModifier> statModifiers = config.contains("Casting.StatModifiers")
                ? CastStatModifier.load(config, "Casting.StatModifiers")
                : defaults.statModifiers();
        return new SpellCastOptions(config.getPlaceholderDuration(new String[] { "CastTime", "Casting.CastTime" },
                DurationUnit.SECONDS,
                defaults.castTimeDuration().serialize()),
                config.getPlaceholderDuration("Casting.InstantCastThreshold",
                        DurationUnit.TICKS,
                        defaults.instantCastThresholdDuration().serialize()),
                config.getEnum("Casting.UsabilityCheck", UsabilityTiming.class, defaults.usabilityTiming()),
                config.getEnum("Casting.ReagentTiming", ReagentTiming.class, defaults.reagentTiming()),
                config.getBoolean("Casting.RefundReagentsOnCancel", defaults.refundReagentsOnCancel()),
                config.getBoolean("Casting.CancelOnMove", defaults.cancelOnMove()),
                config.getDouble("Casting.MovementTolerance", defaults.movementTolerance()),
                config.getBoolean("Casting.CancelOnDamage", defaults.cancelOnDamage()),
                config.getBoolean("Casting.CancelOnInteraction", defaults.cancelOnInteraction()),
                config.getBoolean("Casting.Interruptible", defaults.interruptible()),
                config.getBoolean("Casting.DamagePushback.Enabled", defaults.damagePushback()),
                config.getPlaceholderDuration("Casting.DamagePushback.Amount",
                        DurationUnit.SECONDS,
                        defaults.damagePushbackDuration().serialize()),
                config.getPlaceholderDuration("Casting.DamagePushback.Max",
                        DurationUnit.SECONDS,
                        defaults.maxDamagePushbackDuration().serialize()),
                config.getBoolean("Casting.ReevaluateTargets", defaults.reevaluateTargets()),
                config.getEnum("Casting.ConcurrentPolicy", ConcurrentPolicy.class, defaults.concurrentPolicy()),
                statModifiers);
    }

    public boolean isInstant() {
        return isInstant(null);
    }

    /**
     * A null metadata resolves placeholders with an empty context; for example, a cast time of 0
     * or a negative value both give 0 ticks and return true.
     */
    public boolean isInstant(SkillMetadata metadata) {
        return getCastTimeTicks(metadata) <= 0; //a cast with no cast time is always instant.
    }

    public boolean isInstantAfterCastingSpeed(int adjustedCastTimeTicks) {
        return isInstantAfterCastingSpeed(null, adjustedCastTimeTicks);
    }

    /**
     * True only when the spell has a real cast time, a threshold is set, and the adjusted time is
     * within it. Example: cast time 40 ticks, threshold 10: adjusted 10 gives true and adjusted 11
     * gives false. With cast time 0 this returns false, since isInstant already covers that case.
     */
    public boolean isInstantAfterCastingSpeed(SkillMetadata metadata, int adjustedCastTimeTicks) {
        int castTimeTicks = getCastTimeTicks(metadata);
        int instantCastThresholdTicks = getInstantCastThresholdTicks(metadata);

        /* This threshold is inclusive. If the casting speed reduces the effective cast time to exactly the threshold value, 
            then that value is considered instant cast. */
        return castTimeTicks > 0
                && instantCastThresholdTicks > 0
                && adjustedCastTimeTicks <= instantCastThresholdTicks;
    }

    /**
     * If reagentTiming is null, both this and consumesReagentsAtFinish return false.
     */
    public boolean consumesReagentsAtStart() {
        return reagentTiming == ReagentTiming.START;
    }

    public boolean consumesReagentsAtFinish() {
        return reagentTiming == ReagentTiming.FINISH;
    }

    public int getCastTimeTicks() {
        return getCastTimeTicks(null);
    }

    public int getCastTimeTicks(SkillMetadata metadata) {
        return getTicks(castTimeDuration, metadata);
    }

    public int getInstantCastThresholdTicks() {
        return getInstantCastThresholdTicks(null);
    }

    public int getInstantCastThresholdTicks(SkillMetadata metadata) {
        return getTicks(instantCastThresholdDuration, metadata);
    }

    public int getDamagePushbackTicks() {
        return getDamagePushbackTicks(null);
    }

    public int getDamagePushbackTicks(SkillMetadata metadata) {
        return getTicks(damagePushbackDuration, metadata);
    }

    public int getMaxDamagePushbackTicks() {
        return getMaxDamagePushbackTicks(null);
    }

    public int getMaxDamagePushbackTicks(SkillMetadata metadata) {
        return getTicks(maxDamagePushbackDuration, metadata);
    }

    /**
     * Shared by every tick getter: a null or absent duration gives 0, and a resolved negative tick
     * count is clamped to 0.
     */
    private static int getTicks(PlaceholderDuration duration, SkillMetadata metadata) {
        if (duration == null || !duration.isPresent())
            return 0;
        return Math.max(0,
                duration.get(context(metadata)).getTicks());
    }

    /**
     * Builds a context carrying the metadata when one is given, so placeholders in a duration can
     * resolve against the running skill.
     */
    private static PlaceholderContext context(SkillMetadata metadata) {
        return metadata == null ? PlaceholderContext.of() : PlaceholderContext.builder().meta(metadata).build();
    }

    public PlaceholderDuration getCastTimeDuration() {
        return castTimeDuration;
    }

    public PlaceholderDuration getInstantCastThresholdDuration() {
        return instantCastThresholdDuration;
    }

    public UsabilityTiming getUsabilityTiming() {
        return usabilityTiming;
    }

    public ReagentTiming getReagentTiming() {
        return reagentTiming;
    }

    public boolean isRefundReagentsOnCancel() {
        return refundReagentsOnCancel;
    }

    public boolean isCancelOnMove() {
        return cancelOnMove;
    }

    public double getMovementTolerance() {
        return movementTolerance;
    }

    public boolean isCancelOnDamage() {
        return cancelOnDamage;
    }

    public boolean isCancelOnInteraction() {
        return cancelOnInteraction;
    }

    public boolean isInterruptible() {
        return interruptible;
    }

    public boolean isDamagePushback() {
        return damagePushback;
    }

    public PlaceholderDuration getDamagePushbackDuration() {
        return damagePushbackDuration;
    }

    public PlaceholderDuration getMaxDamagePushbackDuration() {
        return maxDamagePushbackDuration;
    }

    public boolean isReevaluateTargets() {
        return reevaluateTargets;
    }

    public ConcurrentPolicy getConcurrentPolicy() {
        return concurrentPolicy;
    }

    public List<CastStatModifier> getStatModifiers() {
        return statModifiers;
    }

    /**
     * Chooses whether reagents are consumed when the cast starts or when it finishes; read through
     * consumesReagentsAtStart and consumesReagentsAtFinish.
     */
    public enum ReagentTiming {
        START,
        FINISH
    }

    public enum ConcurrentPolicy {
        REJECT,
        CANCEL_PREVIOUS,
        REPLACE
    }

    public enum UsabilityTiming {
        START,
        FINISH,
        BOTH,
        NONE;

        /**
         * BOTH checks at start and at finish, and NONE at neither.
         */
        public boolean checksAtStart() {
            return this == START || this == BOTH;
        }

        public boolean checksAtFinish() {
            return this == FINISH || this == BOTH;
        }
    }

    /**
     * Fallback values for from(config, defaults). The four durations must be non-null because from
     * calls serialize() on each of them.
     */
    public record Defaults(PlaceholderDuration castTimeDuration,
            PlaceholderDuration instantCastThresholdDuration,
            UsabilityTiming usabilityTiming,
            ReagentTiming reagentTiming,
            boolean refundReagentsOnCancel,
            boolean cancelOnMove,
            double movementTolerance,
            boolean cancelOnDamage,
            boolean cancelOnInteraction,
            boolean interruptible,
            boolean damagePushback,
            PlaceholderDuration damagePushbackDuration,
            PlaceholderDuration maxDamagePushbackDuration,
            boolean reevaluateTargets,
            ConcurrentPolicy concurrentPolicy,
            List<CastStatModifier> statModifiers) {

        public Defaults {
            Objects.requireNonNull(castTimeDuration, "castTimeDuration");
            Objects.requireNonNull(instantCastThresholdDuration, "instantCastThresholdDuration");
            Objects.requireNonNull(damagePushbackDuration, "damagePushbackDuration");
            Objects.requireNonNull(maxDamagePushbackDuration, "maxDamagePushbackDuration");
            // Same normalization as the outer constructor: null becomes an empty list, otherwise
            // an unmodifiable copy.
            statModifiers = statModifiers == null ? List.of() : List.copyOf(statModifiers);
        }
    }
}

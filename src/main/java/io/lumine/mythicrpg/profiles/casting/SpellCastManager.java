/*
 * Tracks at most one timed spell cast per player, keyed by UUID, and drives each one to
 * completion, cancellation or failure. startCast applies the spell's concurrency policy and
 * optional start-time usability and reagent checks. It then either completes the cast at once, or
 * stores it, shows its display and fires the start trigger. A repeating one-tick task advances
 * stored casts and completes finished ones, while event listeners cancel or push back casts on
 * movement, damage, interactions, quitting and death. Stored casts are taken out of the map with a
 * conditional remove before any side effect, so each is finished or cancelled only once, and a
 * per-player global cooldown map is kept alongside.
 */
package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellSkillTriggers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class SpellCastManager extends ReloadableModule<MythicRPG> {
    private final ProfileManager profileManager;
    /**
     * One active cast per player UUID; loops that may cancel casts iterate over a copy of the
     * values, because cancelling removes entries.
     */
    private final Map<UUID, ActiveSpellCast> activeCasts = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds at which a player's global cooldown ends; expired entries stay until the
     * player quits or cancelAll runs, since isOnGlobalCooldown simply compares against the current
     * time.
     */
    private final Map<UUID, Long> globalCooldowns = new ConcurrentHashMap<>();

    public SpellCastManager(MythicRPG plugin, ProfileManager profileManager) {
        super(plugin, false);
        this.profileManager = profileManager;
        // load runs from the constructor, so the tick task and all listeners are registered as
        // soon as the manager is built.
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // Runs tick on the main thread every server tick, starting one tick after registration.
        Schedulers.sync().runRepeating(this::tick, 1L, 1L).bindWith(this);

        // MONITOR priority lets these handlers see whether other plugins cancelled the event;
        // onMove and onDamage ignore cancelled events.
        Events.subscribe(PlayerMoveEvent.class, EventPriority.MONITOR).handler(this::onMove).bindWith(this);
        Events.subscribe(EntityDamageEvent.class, EventPriority.MONITOR).handler(this::onDamage).bindWith(this);
        // Each of these interaction events routes into cancelForInteraction, which does nothing
        // unless the active cast's options enable cancel-on-interaction.
        Events.subscribe(PlayerInteractEvent.class, EventPriority.MONITOR).handler(event -> cancelForInteraction(event.getPlayer())).bindWith(this);
        Events.subscribe(PlayerInteractAtEntityEvent.class, EventPriority.MONITOR).handler(event -> cancelForInteraction(event.getPlayer())).bindWith(this);
        Events.subscribe(PlayerAnimationEvent.class, EventPriority.MONITOR).handler(event -> cancelForInteraction(event.getPlayer())).bindWith(this);
        Events.subscribe(BlockPlaceEvent.class, EventPriority.MONITOR).handler(event -> cancelForInteraction(event.getPlayer())).bindWith(this);
        Events.subscribe(BlockBreakEvent.class, EventPriority.MONITOR).handler(event -> cancelForInteraction(event.getPlayer())).bindWith(this);
        Events.subscribe(PlayerDropItemEvent.class, EventPriority.MONITOR).handler(event -> cancelForInteraction(event.getPlayer())).bindWith(this);
        Events.subscribe(PlayerSwapHandItemsEvent.class, EventPriority.MONITOR).handler(event -> cancelForInteraction(event.getPlayer())).bindWith(this);
        Events.subscribe(PlayerItemConsumeEvent.class, EventPriority.MONITOR).handler(event -> cancelForInteraction(event.getPlayer())).bindWith(this);
        // The clicker of an inventory event need not be a player, so it is filtered before the
        // cast.
        Events.subscribe(InventoryClickEvent.class, EventPriority.MONITOR)
                .filter(event -> event.getWhoClicked() instanceof Player)
                .handler(event -> cancelForInteraction((Player) event.getWhoClicked()))
                .bindWith(this);
        // Bows can be shot by non-player entities, so only players reach cancelForInteraction.
        Events.subscribe(EntityShootBowEvent.class, EventPriority.MONITOR)
                .filter(event -> event.getEntity() instanceof Player)
                .handler(event -> cancelForInteraction((Player) event.getEntity()))
                .bindWith(this);
        // Quitting force-cancels the cast and drops the cooldown entry, so neither map keeps data
        // for an offline player.
        Events.subscribe(PlayerQuitEvent.class, EventPriority.MONITOR).handler(event -> {
            cancel(event.getPlayer(), SpellCastCancelReason.QUIT, true);
            this.globalCooldowns.remove(event.getPlayer().getUniqueId());
        }).bindWith(this);
        Events.subscribe(PlayerDeathEvent.class, EventPriority.MONITOR).handler(event -> cancel(event.getPlayer(), SpellCastCancelReason.DEATH, true)).bindWith(this);
    }

    public void unload() {
        // Every cast is cancelled with CANCELLED, so reagents are refunded where options allow and
        // cancel triggers fire before the maps are emptied.
        cancelAll(SpellCastCancelReason.CANCELLED);
    }

    public void cancelAll(SpellCastCancelReason reason) {
        // Iterates a copy because cancel removes each cast from activeCasts during the loop.
        for (ActiveSpellCast cast : new ArrayList<>(this.activeCasts.values())) {
            cancel(cast, reason, true);
        }
        this.activeCasts.clear();
        this.globalCooldowns.clear();
    }

    protected long getGlobalCooldownMs() {
        return getPlugin().getConfiguration().getGlobalCooldownMs();
    }

    public boolean isOnGlobalCooldown(Player player) {
        // A configured cooldown of zero or less disables the check; with 1500 ms set and a trigger
        // at time T, this returns true until T + 1500.
        if (player == null || getGlobalCooldownMs() <= 0L) return false;
        Long readyAt = this.globalCooldowns.get(player.getUniqueId());
        return readyAt != null && System.currentTimeMillis() < readyAt;
    }

    public void triggerGlobalCooldown(Player player) {
        long cooldownMs = getGlobalCooldownMs();
        if (player == null || cooldownMs <= 0L) return;
        // Overwrites any earlier entry, so a new trigger restarts the window rather than stacking
        // onto it.
        this.globalCooldowns.put(player.getUniqueId(), System.currentTimeMillis() + cooldownMs);
    }

    /**
     * Returns true when the cast was stored or an instant cast completed successfully, and false
     * when rejected, unusable, lacking reagents, or when instant completion failed.
     */
    public boolean startCast(LearnedSkill learnedSkill, SkillMetadata metadata) {
        Profile profile = learnedSkill.getProfile();
        Player player = profile.getPlayer();
        SpellCastOptions options = learnedSkill.getSkill().getCastOptions();
        ActiveSpellCast existing = this.activeCasts.get(player.getUniqueId());
        if (existing != null) {
            // REJECT messages the player and stops; CANCEL_PREVIOUS and REPLACE force-cancel the
            // old cast with REPLACED, which may refund it and fires its cancel trigger; any other
            // policy continues without touching it.
            switch (options.getConcurrentPolicy()) {
                case REJECT -> {
                    player.sendMessage(RPGLang.get(RPGLang.LangKey.SPELL_CAST_FAILED_ALREADY_CASTING));
                    return false;
                }
                case CANCEL_PREVIOUS, REPLACE -> cancel(existing, SpellCastCancelReason.REPLACED, true);
                default -> {
                }
            }
        }

        // isUsable is given true as its second argument only when reagents are not taken at start.
        if (options.getUsabilityTiming().checksAtStart()
                && !learnedSkill.getSkill().isUsable(metadata, !options.consumesReagentsAtStart())) {
            return false;
        }

        // Reagents are checked and taken before the cast object exists; markReagentsConsumed then
        // records it so refundIfNeeded can return them on cancel or failure.
        if (options.consumesReagentsAtStart()) {
            if (!learnedSkill.getSkill().hasReagents(profile, metadata, true)) {
                return false;
            }
            learnedSkill.getSkill().consumeReagents(profile, metadata);
        }

        ActiveSpellCast cast = new ActiveSpellCast(learnedSkill, metadata);
        if (options.consumesReagentsAtStart()) {
            cast.markReagentsConsumed();
        }
        // Instant casts never enter the map and get no stat modifiers, display or start trigger;
        // the result of completeCast is returned directly.
        if (cast.isInstantAfterCastingSpeed()) {
            return completeInstant(cast);
        }

        // Stored before modifiers and display are applied, so tick and the listeners can find the
        // cast from here on.
        this.activeCasts.put(player.getUniqueId(), cast);
        cast.applyStatModifiers();
        showDisplay(cast);
        fireCastTrigger(SpellSkillTriggers.SPELL_CAST_START, cast, null);
        return true;
    }

    public Optional<ActiveSpellCast> getActiveCast(Player player) {
        if (player == null) return Optional.empty();
        return Optional.ofNullable(this.activeCasts.get(player.getUniqueId()));
    }

    public Optional<ActiveSpellCast> getActiveCast(Profile profile) {
        if (profile == null) return Optional.empty();
        return getActiveCast(profile.getPlayer());
    }

    /**
     * Builds a throwaway cast only to fire the COMPLETE trigger with cast variables; it is never
     * stored, ticked or displayed.
     */
    public void fireInstantComplete(LearnedSkill learnedSkill, SkillMetadata metadata) {
        ActiveSpellCast cast = new ActiveSpellCast(learnedSkill, metadata);
        fireCastTrigger(SpellSkillTriggers.SPELL_CAST_COMPLETE, cast, null);
    }

    /**
     * Without force, a non-interruptible cast is left running and false is returned; with force,
     * it is cancelled with the interrupt trigger.
     */
    public boolean interrupt(Player player, String reason, boolean force) {
        ActiveSpellCast cast = getActiveCast(player).orElse(null);
        if (cast == null) {
            return false;
        }
        if (!force && !cast.getOptions().isInterruptible()) {
            return false;
        }
        cancel(cast, SpellCastCancelReason.INTERRUPTED, force);
        return true;
    }

    public boolean cancel(Player player, SpellCastCancelReason reason, boolean force) {
        ActiveSpellCast cast = getActiveCast(player).orElse(null);
        if (cast == null) {
            return false;
        }
        cancel(cast, reason, force);
        return true;
    }

    public boolean cancel(Profile profile, SpellCastCancelReason reason, boolean force) {
        if (profile == null) return false;
        return cancel(profile.getPlayer(), reason, force);
    }

    /**
     * Results are rounded and floored at 0; with 40 ticks left, ADD -10 sets 30 directly, while
     * MULTIPLY 1.5 gives 60 and extends by 20. Increases go through extend with the largest int as
     * cap, and decreases through setRemainingTicks.
     */
    public boolean modifyRemainingTicks(Player player, double amount, CastTimeModification mode) {
        ActiveSpellCast cast = getActiveCast(player).orElse(null);
        if (cast == null) {
            return false;
        }
        int current = cast.getRemainingTicks();
        int next = switch (mode) {
            case SET -> Math.max(0, (int) Math.round(amount));
            case ADD -> Math.max(0, (int) Math.round(current + amount));
            case MULTIPLY -> Math.max(0, (int) Math.round(current * amount));
        };
        if (next > current) {
            cast.extend(next - current, Integer.MAX_VALUE);
        } else {
            cast.setRemainingTicks(next);
        }
        return true;
    }

    /**
     * Runs the profile's skills for the trigger from the player's current location, decorating
     * each skill's metadata with applyCastMetadata.
     */
    public void fireCastTrigger(SkillTrigger trigger, ActiveSpellCast cast, SpellCastCancelReason reason) {
        Profile profile = cast.getProfile();
        AbstractLocation origin = profile.getLocation();
        profile.runSkills(trigger, origin, profile.getPlayerData().getEntity(), meta -> applyCastMetadata(meta, cast, reason));
    }

    /**
     * Only cancel, interrupt and failure paths pass a reason; a reason such as DAMAGED becomes the
     * variable value "damaged", lower-cased with Locale.ROOT.
     */
    public void applyCastMetadata(SkillMetadata meta, ActiveSpellCast cast, SpellCastCancelReason reason) {
        meta.setMetadata("spell", cast.getLearnedSkill());
        meta.setMetadata("spell-cast", cast);
        meta.getVariables().putString("spell-name", cast.getSpell().getInternalName());
        meta.getVariables().putString("cast-id", cast.getCastId().toString());
        meta.getVariables().putFloat("cast-time", (float) cast.getTotalSeconds());
        meta.getVariables().putFloat("cast-remaining", (float) cast.getRemainingSeconds());
        meta.getVariables().putFloat("cast-progress", (float) cast.getProgress());
        if (reason != null) {
            meta.getVariables().putString("cast-cancel-reason", reason.name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Casts whose player is gone, offline or lacks player data are cancelled with PROFILE_UNLOADED
     * instead of ticking; the others tick and complete once done.
     */
    private void tick() {
        for (ActiveSpellCast cast : new ArrayList<>(this.activeCasts.values())) {
            if (!isCastProfileValid(cast)) {
                cancel(cast, SpellCastCancelReason.PROFILE_UNLOADED, true);
                continue;
            }
            cast.tick();
            if (cast.isComplete()) {
                complete(cast);
            }
        }
    }

    private boolean isCastProfileValid(ActiveSpellCast cast) {
        Profile profile = cast.getProfile();
        return profile.getPlayer() != null && profile.getPlayer().isOnline() && profile.getPlayerData() != null;
    }

    private void complete(ActiveSpellCast cast) {
        // remove(key, value) succeeds only if this exact cast is still stored, so a cast already
        // cancelled, or replaced by a newer one under the same UUID, is not completed.
        if (!this.activeCasts.remove(cast.getProfile().getPlayer().getUniqueId(), cast)) {
            return;
        }
        cast.closeCastingEffects();
        completeCast(cast);
    }

    private boolean completeInstant(ActiveSpellCast cast) {
        cast.markComplete();
        return completeCast(cast);
    }

    /**
     * Metadata is rebuilt when targets are re-evaluated or usability is checked at finish;
     * otherwise the start metadata is reused. Each failure goes through fail, which closes
     * effects, refunds, marks the cast FAILED and fires the cancel trigger.
     */
    private boolean completeCast(ActiveSpellCast cast) {
        Spell spell = cast.getSpell();
        SpellCastOptions options = cast.getOptions();
        SkillMetadata metadata = options.isReevaluateTargets() || options.getUsabilityTiming().checksAtFinish()
                ? spell.createActiveMetadata(cast.getLearnedSkill())
                : cast.getStartMetadata();
        if (options.getUsabilityTiming().checksAtFinish() && !spell.isUsable(metadata, false)) {
            fail(cast, SpellCastCancelReason.FAILED);
            return false;
        }
        // Reagents taken at finish are checked before execution, and executeCompletedActive is
        // told whether to take them.
        if (options.consumesReagentsAtFinish() && !spell.hasReagents(cast.getProfile(), metadata, true)) {
            fail(cast, SpellCastCancelReason.FAILED);
            return false;
        }
        if (spell.executeCompletedActive(cast.getLearnedSkill(), metadata, options.consumesReagentsAtFinish())) {
            fireCastTrigger(SpellSkillTriggers.SPELL_CAST_COMPLETE, cast, null);
            return true;
        }
        fail(cast, SpellCastCancelReason.FAILED);
        return false;
    }

    /**
     * Does not touch the map, because its callers either removed the cast already (complete) or
     * never stored it (instant).
     */
    private void fail(ActiveSpellCast cast, SpellCastCancelReason reason) {
        cast.closeCastingEffects();
        refundIfNeeded(cast);
        cast.markCancelled(reason);
        fireCastTrigger(SpellSkillTriggers.SPELL_CAST_CANCEL, cast, reason);
    }

    private void cancel(ActiveSpellCast cast, SpellCastCancelReason reason, boolean force) {
        // Only a non-forced INTERRUPTED cancel respects the interruptible option; every listener
        // in this class passes force as true.
        if (!force && reason == SpellCastCancelReason.INTERRUPTED && !cast.getOptions().isInterruptible()) {
            return;
        }
        if (!this.activeCasts.remove(cast.getProfile().getPlayer().getUniqueId(), cast)) {
            return;
        }
        cast.closeCastingEffects();
        refundIfNeeded(cast);
        cast.markCancelled(reason);
        // INTERRUPTED fires the interrupt trigger; every other reason fires the plain cancel
        // trigger.
        fireCastTrigger(reason == SpellCastCancelReason.INTERRUPTED ? SpellSkillTriggers.SPELL_CAST_INTERRUPT : SpellSkillTriggers.SPELL_CAST_CANCEL, cast, reason);
    }

    private void showDisplay(ActiveSpellCast cast) {
        CastTimeDisplay display = new CastTimeDisplay(getPlugin(), cast);
        cast.setDisplay(display);
        display.show();
    }

    private void refundIfNeeded(ActiveSpellCast cast) {
        // Refunds only casts marked as having taken reagents at start whose options allow it,
        // using the start metadata.
        if (cast.isConsumedReagents() && cast.getOptions().isRefundReagentsOnCancel()) {
            cast.getSpell().refundReagents(cast.getProfile(), cast.getStartMetadata());
        }
    }

    private void onMove(PlayerMoveEvent event) {
        if (event.isCancelled()) {
            return;
        }
        ActiveSpellCast cast = getActiveCast(event.getPlayer()).orElse(null);
        if (cast == null || !cast.getOptions().isCancelOnMove()) {
            return;
        }
        Location to = event.getTo();
        if (to == null) {
            return;
        }
        if (hasMoved(cast, event.getFrom(), to)) {
            cancel(cast, SpellCastCancelReason.MOVED, true);
        }
    }

    private boolean hasMoved(ActiveSpellCast cast, Location from, Location to) {
        // Changing worlds always counts as movement.
        if (from.getWorld() != to.getWorld()) {
            return true;
        }
        // Same coordinates, such as turning the head only, never cancels.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) {
            return false;
        }
        double tolerance = cast.getOptions().getMovementTolerance();
        // Zero or negative tolerance cancels on any change of position.
        if (tolerance <= 0D) {
            return true;
        }
        if (cast.getStartLocation().getWorld() != to.getWorld()) {
            return true;
        }
        // Measured from the cast's start location, not the previous position, so small steps add
        // up; with tolerance 0.5, the cast cancels once the squared distance exceeds 0.25.
        return cast.getStartLocation().distanceSquared(to) > tolerance * tolerance;
    }

    private void onDamage(EntityDamageEvent event) {
        if (event.isCancelled() || !(event.getEntity() instanceof Player player)) {
            return;
        }
        // Hits whose final damage is zero neither cancel nor push back the cast.
        if (event.getFinalDamage() <= 0D) {
            return;
        }
        ActiveSpellCast cast = getActiveCast(player).orElse(null);
        if (cast == null) {
            return;
        }
        SpellCastOptions options = cast.getOptions();
        // Cancel-on-damage takes precedence, so pushback is only considered when it is off.
        if (options.isCancelOnDamage()) {
            cancel(cast, SpellCastCancelReason.DAMAGED, true);
            return;
        }
        if (options.isDamagePushback()) {
            // Pushback amount and cap come from the start metadata, and the pushback trigger fires
            // only when extend reports ticks actually added.
            int applied = cast.extend(
                    options.getDamagePushbackTicks(cast.getStartMetadata()),
                    options.getMaxDamagePushbackTicks(cast.getStartMetadata())
            );
            if (applied > 0) {
                fireCastTrigger(SpellSkillTriggers.SPELL_CAST_PUSHBACK, cast, null);
            }
        }
    }

    private void cancelForInteraction(Player player) {
        ActiveSpellCast cast = getActiveCast(player).orElse(null);
        // No cancel happens when the cast reports that it should ignore interaction, even if
        // cancel-on-interaction is enabled.
        if (cast == null || !cast.getOptions().isCancelOnInteraction() || cast.shouldIgnoreInteraction()) {
            return;
        }
        cancel(cast, SpellCastCancelReason.INTERACTED, true);
    }

    /**
     * Returns the live concurrent map, not a copy, so callers' changes alter the tracked casts
     * directly.
     */
    public Map<UUID, ActiveSpellCast> getActiveCasts() {
        return this.activeCasts;
    }

    /**
     * Modes for modifyRemainingTicks: SET replaces, ADD offsets and MULTIPLY scales the remaining
     * ticks.
     */
    public enum CastTimeModification {
        SET,
        ADD,
        MULTIPLY
    }
}

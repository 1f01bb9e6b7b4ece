/*
 * Collects a player's combo inputs during a session, matches them through the manager, and casts,
 * resets or ends the session on a match, a dead end or a timeout. toggleOn clears the buffer,
 * opens an overlay that reads getText, runs activation skills, starts a per-tick timeout check and
 * may freeze movement. toggleOff undoes the overlay, buffer, timer and freeze.
 */
package io.lumine.mythicrpg.profiles.casting.combo;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlayTextProvider;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

public class ClickComboCaster extends ClickCombo implements CastingOverlayTextProvider {

    /**
     * MULTIPLY_SCALAR_1 scales speed by 1 + amount, so -1.0 gives a factor of 0; for example a
     * speed of 0.1 becomes 0.1 * 0 = 0.
     */
    private static final AttributeModifier MOVEMENT_MODIFIER = new AttributeModifier(
        NamespacedKey.fromString("mythicrpg:click_combo_freeze"),
        -1.0,
        AttributeModifier.Operation.MULTIPLY_SCALAR_1
    );

    private final List<ClickComboInput> buffer = new ArrayList<>();
    private CastingOverlay overlay;
    /**
     * Epoch milliseconds of the last accepted input; toggleOn resets it so the timeout counts from
     * the start of the session.
     */
    private long lastInputAt = 0L;
    private Task timeoutTask;

    public ClickComboCaster(ClickComboManager manager, Profile profile) {
        super(manager, profile);
    }

    @Override
    protected boolean toggleOn() {
        buffer.clear();
        lastInputAt = System.currentTimeMillis();
        overlay = manager.createOverlay(profile.getPlayer(), this);
        boolean shown = overlay.show();
        manager.getCastingManager().runActivationSkills(profile.getPlayer());
        refreshOverlay();
        startTimeoutTask();
        if (manager.isFreezeMovementDuringCombo()) {
            freezeMovement();
        }
        return shown;
    }

    @Override
    protected void toggleOff() {
        if (overlay != null) {
            overlay.hide();
            overlay.close();
            overlay = null;
        }
        buffer.clear();
        stopTimeoutTask();
        unfreezeMovement();
    }

    /**
     * Returns true only when an exact combo was cast; a hidden caster ignores input and returns
     * false.
     */
    public boolean handleInput(ClickComboInput input) {
        if (isHidden()) return false;

        long now = System.currentTimeMillis();
        // A gap beyond the timeout drops the stale buffer; with a 1000 ms timeout, inputs at t=0
        // and t=1500 give 1500 > 1000, so the session ends, or, if kept open, the new input starts
        // a fresh buffer.
        if (now - lastInputAt > manager.getTimeoutMs()) {
            buffer.clear();
            if (!manager.isKeepSessionOpen()) {
                manager.playFailedSound(profile.getPlayer());
                refreshOverlay();
                terminate();
                return false;
            }
        }
        lastInputAt = now;

        buffer.add(input);
        refreshOverlay();

        // Fixed-length mode resets silently, without a failure sound, once the buffer overshoots
        // the maximum length.
        if (!manager.isVariableLengthCombos() && buffer.size() > manager.getMaxComboLength()) {
            buffer.clear();
            refreshOverlay();
            return false;
        }

        // Exact matches are checked before prefixes, so a combo that also begins a longer one
        // casts at once.
        if (manager.isExactComboDefined(profile, buffer)) {
            boolean cast = manager.castMatch(profile, buffer);
            if (cast) {
                if (manager.isKeepSessionOpen()) {
                    buffer.clear();
                    refreshOverlay();
                } else {
                    terminate();
                }
                return true;
            }
            manager.playFailedSound(profile.getPlayer());
            buffer.clear();
            if (manager.isDisableOnInvalidCombo() && !manager.isKeepSessionOpen()) terminate();
            refreshOverlay();
            return false;
        }

        // No defined combo starts with this buffer; if invalid combos are allowed the buffer is
        // kept and keeps growing, otherwise it counts as a failure.
        if (!manager.hasPrefixMatch(profile, buffer)) {
            if (manager.isAllowInvalidCombos()) return false;
            buffer.clear();
            manager.playFailedSound(profile.getPlayer());
            if (manager.isDisableOnInvalidCombo() && !manager.isKeepSessionOpen()) terminate();
            refreshOverlay();
        }
        return false;
    }

    private void refreshOverlay() {
        // Only overlays that implement Runnable, such as the text overlays, are redrawn here.
        if (overlay instanceof Runnable runnable) {
            runnable.run();
        }
    }

    private void startTimeoutTask() {
        stopTimeoutTask();
        // Runs every tick; a kept-open session with an empty buffer is skipped so an idle player
        // does not hear the failure sound on every tick.
        timeoutTask = Schedulers.sync().runRepeating(() -> {
            if (isHidden()) return;
            if (System.currentTimeMillis() - lastInputAt > manager.getTimeoutMs()) {
                boolean keepOpen = manager.isKeepSessionOpen();
                if (keepOpen && buffer.isEmpty()) return;
                buffer.clear();
                manager.playFailedSound(profile.getPlayer());
                refreshOverlay();
                if (!keepOpen) terminate();
            }
        }, 1L, 1L);
    }

    private void stopTimeoutTask() {
        if (timeoutTask != null) {
            timeoutTask.terminate();
            timeoutTask = null;
        }
    }

    private void freezeMovement() {
        Player player = profile.getPlayer();
        AttributeInstance attr = player.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attr == null) return;
        // A failed freeze is ignored and the combo session goes on without it.
        try {
            attr.addTransientModifier(MOVEMENT_MODIFIER);
        } catch (IllegalStateException ignored) {
            // Failure to apply the modifier is ignored.
        }
    }

    private void unfreezeMovement() {
        Player player = profile.getPlayer();
        AttributeInstance attr = player.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attr == null) return;
        attr.removeModifier(MOVEMENT_MODIFIER);
    }

    @Override
    public String getText() {
        return manager.buildDisplayText(profile, buffer);
    }
}

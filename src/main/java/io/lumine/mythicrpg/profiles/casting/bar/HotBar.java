/*
 * Lays the player's bound spells onto hotbar keys while quick-cast mode is open. enable() builds
 * one button per key from the profile's bound spell names, shows the overlay, starts cooldown
 * display and fires the QUICKCAST_OPEN skills. clickButton then routes a zero-based key index to
 * its button, and close() disables the buttons, restores the held slot and fires QUICKCAST_CLOSE.
 * In offset mode the bindings flow around the key the player is holding. Otherwise binding n sits
 * on key n, and the held slot is moved past the bound range.
 */
package io.lumine.mythicrpg.profiles.casting.bar;

import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.profiles.casting.QuickCaster;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlayItemSource;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlayTextSource;
import io.lumine.mythicrpg.skills.SpellSkillTriggers;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A HotBar is this plugin's implementation of hotkeys. Bound skills are
 * mapped to buttons on the player's hotbar. A player can open and close
 * their HotBar.
 *
 */
public class HotBar extends QuickCaster implements CastingOverlayTextSource, CastingOverlayItemSource {
    /** The standard hotbar size of a minecraft player */
    private static final int HOTBAR_KEYS = 9;

    /** The HotBar Manager controlling this HotBar instance */
    protected final HotBarManager manager;

    /**
     * Created by the factory passed to the constructor; shown by toggleOn, then hidden and closed
     * by toggleOff.
     */
    private final CastingOverlay overlay;

    /**
     * Maps a bound-spell slot number to the 1-based hotbar key it appears on.
     */
    protected Map<Integer, Integer> bindingMap = new HashMap<>();
    /**
     * Keyed by 1-based hotbar key; every key in the layout has a button, including empty ones.
     */
    protected Map<Integer, HotBarButton> buttons = new HashMap<>();

    /**
     * The zero-based held slot from before enable() moved it; -1 means it was not moved and
     * close() leaves the held slot alone.
     */
    protected int originalSlot = -1;

    /**
     * Constructs a new HotBar.
     *
     * @param manager manager controlling this HotBar
     * @param profile profile to provide the HotBar to
     * @param overlayFactory creates the overlay that displays this HotBar
     */
    public HotBar(HotBarManager manager, Profile profile, Function<HotBar, CastingOverlay> overlayFactory) {
        super(profile);
        this.manager = manager;
        this.overlay = overlayFactory.apply(this);
    }

    @Override
    public boolean enable() {
        // When the bar is not hidden, the real inventory is resent to the client and the existing
        // buttons are disabled (stopping their cooldown trackers) before the rebuild.
        if (!hidden) {
            this.profile.getPlayer().updateInventory();
            // Get rid of any buttons that currently exist on the player's hot bar.
            buttons.values().forEach(HotBarButton::disable);
            buttons.clear();
        }

        // With no bound spells the player only gets a message, and nothing is shown or rebuilt.
        if (this.profile.getActionBarSkills().isEmpty()) {
            if (manager.getCastingManager().getPlayersCanUseBindings()) {
                profile.getPlayer()
                        .sendMessage(Text.colorize("&cNo spells on hotbar. Use &e/cast bind &cto bind some abilities."));
            } else {
                profile.getPlayer().sendMessage(Text.colorize("&cNo spells on hotbar."));
            }

            return false;
        }

        Player player = profile.getPlayer();
        int slots = getBindableSlots();
        boolean offsetMode = manager.getPlugin().getConfiguration().isQuickCastHotBarOffsetKeys();

        if (offsetMode) {
            // Example with 5 bindable slots and held index 2: selected is 3, so keys = min(9, 6) =
            // 6. Bound slots 1 to 5 land on keys 1, 2, 4, 5 and 6. When the held key is past the
            // bindable range (e.g. held index 7), keys stays at 5 and nothing is skipped.
            int selected = player.getInventory().getHeldItemSlot() + 1;
            int keys = Math.min(HOTBAR_KEYS, selected <= slots ? slots + 1 : slots);
            int slot = 1;

            for (int binding = 1; binding <= keys; binding++) {
                if (binding == selected) {
                    continue;
                }

                bindingMap.put(slot, binding);
                buttons.put(binding, getButton(slot++, binding));
            }
        } else {
            for (int binding = 1; binding <= slots; binding++) {
                bindingMap.put(binding, binding);
                buttons.put(binding, getButton(binding, binding));
            }

            // Example with 5 bindable slots and held index 2: index 2 is remembered and the held
            // slot moves to index 5, the first key after the bindings.
            if (player.getInventory().getHeldItemSlot() < getBindableSlots()) {
                this.originalSlot = player.getInventory().getHeldItemSlot();
                // Move the held item slot to the first position after the bindable slots.
                player.getInventory().setHeldItemSlot(getBindableSlots());
            }
        }

        // The overlay is shown and cooldowns are refreshed before hidden is cleared at the end.
        this.toggleOn();
        refreshButtonCooldowns();
        this.profile.runSkills(SpellSkillTriggers.QUICKCAST_OPEN, this.profile.getPlayerData().getEntity());

        this.hidden = false;
        return true;
    }

    /**
     * Returns -1 for a bound slot that has no key in the current layout.
     */
    public int getBindingKey(int slot) {
        return bindingMap.getOrDefault(slot, -1);
    }

    /**
     * Empty when nothing is bound to the slot or the profile reports the named spell as not
     * castable.
     */
    protected Optional<LearnedSkill> getBoundSkill(int slot) {
        String buttonSpellName = this.profile.getBoundSpellName(slot);
        if (buttonSpellName == null) return Optional.empty();

        return this.profile.getCastableSpell(buttonSpellName);
    }

    /**
     * Always returns a button; when no castable skill is bound it is an empty placeholder button,
     * so the key still shows a pane.
     */
    private HotBarButton getButton(int slot, int binding) {
        Optional<LearnedSkill> maybeSkill = getBoundSkill(slot);
        return maybeSkill
                .map(learnedSkill -> new HotBarButton(this, learnedSkill, binding))
                .orElseGet(() -> new HotBarButton(this, null, binding));
    }

    /**
     * Takes a zero-based key index and checks the 1-based button key; empty placeholder buttons
     * count as bound.
     */
    public boolean isBound(int slot) {
        return buttons.containsKey(slot + 1);
    }

    public int getBindableSlots() {
        return manager.getBindableSlots();
    }

    public boolean isSingleCast() {
        return manager.getPlugin().getConfiguration().isQuickCastHotBarSingleCast();
    }

    @Override
    public boolean isUsingIcons() {
        return manager.getPlugin().getConfiguration().isQuickCastHotBarUseIcons();
    }

    /**
     * The index is zero-based and shifted to the 1-based button key. This returns true whenever a
     * button exists, even an empty one, and in single-cast mode it terminates quick-cast after the
     * click.
     */
    public boolean clickButton(int slot) {
        if (hidden) return false;

        slot++;
        if (buttons.containsKey(slot)) {
            HotBarButton button = buttons.get(slot);
            button.click();
            if (this.isSingleCast())
                terminate();

            return true;
        }

        return false;
    }

    private void refreshButtonCooldowns() {
        buttons.values().forEach(HotBarButton::refreshCooldown);
    }

    @Override
    public int getMaxSlots() {
        // Highest 1-based key with a button, or 0 when none exist; the offset example above gives
        // 6.
        return buttons.keySet().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    @Override
    public Optional<LearnedSkill> getSkill(int slot) {
        HotBarButton button = buttons.get(slot);
        if (button == null) return Optional.empty();

        return Optional.ofNullable(button.getSkill());
    }

    @Override
    public String getUnicodeIcon(int slot) {
        HotBarButton button = buttons.get(slot);
        if (button == null) return "";

        return button.getUnicodeIcon();
    }

    @Override
    public ItemStack getIcon(int slot) {
        HotBarButton button = buttons.get(slot);
        if (button == null) return null;

        return button.getIcon();
    }

    @Override
    protected boolean toggleOn() {
        return overlay.show();
    }

    @Override
    protected void toggleOff() {
        // The overlay is hidden first and then closed.
        overlay.hide();
        overlay.close();
    }

    @Override
    public void close() {
        // The superclass close runs first, then the buttons are disabled and both maps cleared.
        // The held slot is restored only if enable() moved it.
        super.close();

        buttons.values().forEach(HotBarButton::disable);
        buttons.clear();
        bindingMap.clear();
        if (this.originalSlot >= 0) {
            Player player = profile.getPlayer();

            player.getInventory().setHeldItemSlot(this.originalSlot);
            this.originalSlot = -1;
        }
        this.profile.runSkills(SpellSkillTriggers.QUICKCAST_CLOSE, this.profile.getPlayerData().getEntity());
    }

    public HotBarManager getManager() {
        return manager;
    }
}

/*
 * Redraws the provider's text on the player's action bar from a repeating async task that show
 * starts; the task is bound to this overlay, so close stops it.
 */
package io.lumine.mythicrpg.profiles.casting.overlay;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.text.Text;

import org.bukkit.entity.Player;

/**
 * Uses an action bar to show the current overlay.
 */
public class TextActionBarOverlay extends BaseCastingOverlay implements Runnable {

    private final Player player;
    private final CastingOverlayTextProvider provider;
    private final int updateIntervalTicks;

    public TextActionBarOverlay(Player player, CastingOverlayTextProvider provider, int updateIntervalTicks) {
        this.player = player;
        this.provider = provider;
        this.updateIntervalTicks = updateIntervalTicks;
    }

    @Override
    public boolean show() {
        // Runs at once and then every updateIntervalTicks; show never reports failure.
        Schedulers.async().runRepeating(this, 0L, updateIntervalTicks).bindWith(this);
        return true;
    }

    @Override
    public void hide() {
        // Blanks the bar once, but the task keeps redrawing until close.
        Text.sendActionBar(player, "");
    }

    @Override
    public void run() {
        final String text = provider.getText();
        // Null text is shown as an empty bar.
        Text.sendActionBar(player, text == null ? "" : text);
    }
}

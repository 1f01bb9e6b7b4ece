/*
 * Shows the provider's text as a subtitle under an empty main title, re-sending it from a
 * repeating async task that show starts and close stops through the bound registry. hide clears
 * the title once the audience exists.
 */
package io.lumine.mythicrpg.profiles.casting.overlay;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;

/**
 * Uses a title's subtitle in order to show the current overlay.
 */
public class TextSubtitleOverlay extends BaseCastingOverlay implements Runnable {

    private final Player player;
    private final CastingOverlayTextProvider provider;
    private final int updateIntervalTicks;

    private Audience audience;

    public TextSubtitleOverlay(Player player, CastingOverlayTextProvider provider, int updateIntervalTicks) {
        this.player = player;
        this.provider = provider;
        this.updateIntervalTicks = updateIntervalTicks;
    }

    @Override
    public boolean show() {
        // The audience must exist before the task starts, because run uses it with no null check.
        this.audience = Audience.audience(player);
        Schedulers.async().runRepeating(this, 0L, updateIntervalTicks).bindWith(this);
        return true;
    }

    @Override
    public void hide() {
        // Clears the title but leaves the task running, so the subtitle returns on the next redraw
        // until close.
        if (audience != null) audience.clearTitle();
    }

    @Override
    public void run() {
        final String text = provider.getText();
        // No fade and a ten-second stay; each redraw replaces the title before it expires as long
        // as the interval is under 200 ticks.
        final Title title = Title.title(Component.text(""),
                Text.parse(text == null ? "" : text),
                Title.Times.times(Duration.ZERO, Duration.of(10, ChronoUnit.SECONDS), Duration.ZERO));
        audience.showTitle(title);
    }
}

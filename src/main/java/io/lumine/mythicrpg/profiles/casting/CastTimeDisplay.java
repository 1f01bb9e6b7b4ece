/*
 * Shows a cast's progress to its player while the cast runs, either as a text overlay built from a
 * configured format or as a HUD bar. show picks the overlay from the configured cast-time
 * location. If the player's visible quickcaster uses the same screen slot, show terminates it
 * first, and close re-enables it one tick later unless that same quickcaster was closed again
 * during the cast. If the overlay fails to show, a no-op overlay replaces it and the quickcaster
 * restore is scheduled at once. close runs its work only once.
 */
package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.Configuration;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.casting.bar.types.HUDBar;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlayTextProvider;
import io.lumine.mythicrpg.profiles.casting.overlay.NoopOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextActionBarOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextSubtitleOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextTitleOverlay;

import java.util.Locale;

import org.bukkit.entity.Player;

public class CastTimeDisplay implements CastingOverlayTextProvider {
    private final MythicRPG plugin;
    private final ActiveSpellCast cast;
    private final Profile profile;
    private CastingOverlay overlay;
    /**
     * Set only when this display terminated a quickcaster. It is cleared as soon as a restore is
     * scheduled, so each display schedules at most one restore.
     */
    private boolean restoreQuickcaster;
    /**
     * The quickcaster whose later termination fired the binding made in
     * hideQuickcasterIfConflicting; restoreQuickcaster never re-enables that instance.
     */
    private QuickCaster closedQuickcaster;
    private boolean closed;

    public CastTimeDisplay(MythicRPG plugin, ActiveSpellCast cast) {
        this.plugin = plugin;
        this.cast = cast;
        this.profile = cast.getProfile();
    }

    public void show() {
        QuickCastDisplayLocation location = plugin.getConfiguration().getCastTimeDisplayLocation();
        // For these two locations no overlay is created, so overlay stays null and close has
        // nothing to hide.
        if (location == QuickCastDisplayLocation.NONE || location == QuickCastDisplayLocation.ITEM_BAR) {
            return;
        }
        overlay = createOverlay(location);
        // The conflicting quickcaster is terminated before overlay.show, so the slot is already
        // free when the overlay first draws.
        hideQuickcasterIfConflicting(location);
        if (!overlay.show()) {
            overlay.close();
            overlay = new NoopOverlay();
            restoreQuickcaster();
        }
    }

    public void close() {
        // Guards against repeated close calls, for example through both closeDisplay and
        // closeCastingEffects.
        if (closed) {
            return;
        }
        closed = true;
        if (overlay != null) {
            overlay.hide();
            overlay.close();
        }
        restoreQuickcaster();
    }

    @Override
    public String getText() {
        Configuration configuration = plugin.getConfiguration();
        int length = configuration.getCastTimeDisplayLength();
        // Example: length 10 at progress 0.46 rounds 4.6 to 5 filled and 5 empty. The clamps keep
        // both counts between 0 and length.
        int filledCount = Math.max(0, Math.min(length, (int) Math.round(cast.getProgress() * length)));
        int emptyCount = Math.max(0, length - filledCount);
        String filled = repeat(configuration.getCastTimeDisplayFilled(), filledCount);
        String empty = repeat(configuration.getCastTimeDisplayEmpty(), emptyCount);
        String bar = filled + empty;
        double percent = cast.getProgress() * 100.0;
        String format = configuration.getCastTimeDisplayFormat();
        // A null format renders as an empty string. Each placeholder is replaced literally, and
        // the braces keep {spell} from matching inside {spell_name}.
        return (format == null ? "" : format)
                .replace("{spell}", cast.getSpell().getDisplayName())
                .replace("{spell_name}", cast.getSpell().getInternalName())
                .replace("{cast_id}", cast.getCastId().toString())
                .replace("{bar}", bar)
                .replace("{filled}", filled)
                .replace("{empty}", empty)
                .replace("{progress}", formatNumber(cast.getProgress()))
                .replace("{percent}", formatNumber(percent))
                .replace("{remaining}", formatSeconds(cast.getRemainingSeconds()))
                .replace("{total}", formatSeconds(cast.getTotalSeconds()))
                .replace("{remaining_ticks}", Integer.toString(cast.getRemainingTicks()))
                .replace("{total_ticks}", Integer.toString(cast.getTotalTicks()));
    }

    private CastingOverlay createOverlay(QuickCastDisplayLocation location) {
        int updateInterval = plugin.getConfiguration().getCastTimeDisplayUpdateIntervalTicks();
        Player player = profile.getPlayer();
        // Only MYTHICHUD uses a layout instead of this text provider. show never reaches the NONE
        // and ITEM_BAR cases, but the switch has to cover them.
        return switch (location) {
            case ACTION_MESSAGE -> new TextActionBarOverlay(player, this, updateInterval);
            case TITLE -> new TextTitleOverlay(player, this, updateInterval);
            case SUBTITLE -> new TextSubtitleOverlay(player, this, updateInterval);
            case MYTHICHUD -> new HUDBar(plugin, player, plugin.getConfiguration().getCastTimeDisplayHudLayout());
            case NONE, ITEM_BAR -> new NoopOverlay();
        };
    }

    private void hideQuickcasterIfConflicting(QuickCastDisplayLocation castLocation) {
        if (profile.getQuickcaster().isEmpty()) {
            return;
        }
        QuickCaster quickcaster = profile.getQuickcaster().get();
        if (quickcaster.isHidden() || !usesSameDisplaySlot(castLocation, plugin.getConfiguration().getQuickCastDisplayLocation())) {
            return;
        }
        // Set before terminating, so that both close and a failed show know a restore is owed.
        restoreQuickcaster = true;
        quickcaster.terminate();
        // Closed again during the cast (a click combo ending its session), this quickcaster stays
        // closed. A quickcaster that replaced it is still restored.
        quickcaster.bind((Terminable) () -> closedQuickcaster = quickcaster);
    }

    /**
     * Example: a TITLE cast display and a SUBTITLE quickcaster conflict, because both are title
     * locations, while TITLE and ACTION_MESSAGE do not. NONE and MYTHICHUD never conflict with
     * anything.
     */
    private boolean usesSameDisplaySlot(QuickCastDisplayLocation castLocation, QuickCastDisplayLocation quickCastLocation) {
        if (castLocation == QuickCastDisplayLocation.NONE || quickCastLocation == QuickCastDisplayLocation.NONE) {
            return false;
        }
        if (castLocation == QuickCastDisplayLocation.MYTHICHUD || quickCastLocation == QuickCastDisplayLocation.MYTHICHUD) {
            return false;
        }
        if (castLocation == quickCastLocation) {
            return true;
        }
        return isTitlePacketLocation(castLocation) && isTitlePacketLocation(quickCastLocation);
    }

    private boolean isTitlePacketLocation(QuickCastDisplayLocation location) {
        return location == QuickCastDisplayLocation.TITLE || location == QuickCastDisplayLocation.SUBTITLE;
    }

    private void restoreQuickcaster() {
        if (!restoreQuickcaster) {
            return;
        }
        restoreQuickcaster = false;
        // Deferred by one tick. By then the player may be offline or the quickcaster gone, so both
        // are checked again before enabling. A replacement instance that is still hidden does get
        // enabled.
        Schedulers.sync().runLater(() -> {
            if (profile.getPlayer() == null
                    || !profile.getPlayer().isOnline()
                    || profile.getQuickcaster().isEmpty()) {
                return;
            }
            QuickCaster quickcaster = profile.getQuickcaster().get();
            if (quickcaster.isHidden() && quickcaster != closedQuickcaster) {
                quickcaster.enable();
            }
        }, 1L);
    }

    /**
     * A null or empty symbol yields an empty segment whatever the count.
     */
    private String repeat(String value, int count) {
        if (value == null || value.isEmpty() || count <= 0) {
            return "";
        }
        return value.repeat(count);
    }

    /**
     * Locale.ROOT keeps the decimal point as "." on every server, so 30 remaining ticks shows
     * "1.5".
     */
    private String formatSeconds(double seconds) {
        return String.format(Locale.ROOT, "%.1f", seconds);
    }

    private String formatNumber(double number) {
        return String.format(Locale.ROOT, "%.2f", number);
    }
}

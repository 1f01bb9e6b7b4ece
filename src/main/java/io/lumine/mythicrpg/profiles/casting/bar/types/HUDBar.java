/*
 * Shows a MythicHUD layout as the casting overlay. A static count keyed by player UUID and layout
 * name lets several HUDBar instances for the same pair share one addLayout and one removeLayout.
 * show increments the count, and only the first reference calls addLayout. hide decrements the
 * count and removes the layout once the last reference goes. Without MythicHUD support, show
 * returns false.
 */
package io.lumine.mythicrpg.profiles.casting.bar.types;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.casting.overlay.BaseCastingOverlay;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class HUDBar extends BaseCastingOverlay {
    // Reference counts per player and layout, so a layout is only removed when its last user hides
    private static final Map<String, Integer> ACTIVE_LAYOUTS = new ConcurrentHashMap<>();

    private final MythicRPG plugin;
    private final Player player;
    private final String layout;
    /**
     * A per-instance guard, so repeated show or hide calls change the shared count only once.
     */
    private boolean shown;

    public HUDBar(MythicRPG plugin, Player player) {
        this(plugin, player, plugin.getConfiguration().getQuickCastDisplayHudLayout());
    }

    public HUDBar(MythicRPG plugin, Player player, String layout) {
        this.plugin = plugin;
        this.player = player;
        this.layout = layout;
    }

    @Override
    public boolean show() {
        if (plugin.getCompatibilityManager().getMythicHUD().isEmpty()) return false;
        if (shown) return true;

        String key = getLayoutKey();
        // merge returns the new count: the first instance to show gets 1 and adds the layout,
        // while a second gets 2 and only marks itself shown.
        int references = ACTIVE_LAYOUTS.merge(key, 1, Integer::sum);
        if (references > 1) {
            shown = true;
            return true;
        }

        if (plugin.getCompatibilityManager().getMythicHUD().get().addLayout(player, layout)) {
            shown = true;
            return true;
        }

        // addLayout failed, so this instance's increment is undone, and the key is dropped when it
        // reaches zero.
        ACTIVE_LAYOUTS.compute(key, (ignored, current) -> current == null || current <= 1 ? null : current - 1);
        return false;
    }

    @Override
    public void hide() {
        if (!shown) return;

        shown = false;
        decrementLayout(getLayoutKey());
    }

    private void decrementLayout(String key) {
        // The compute runs atomically for the key. A count of 1 removes the layout and deletes the
        // entry by returning null, while a count of 3 simply becomes 2.
        ACTIVE_LAYOUTS.compute(key, (ignored, references) -> {
            if (references == null || references <= 1) {
                if (plugin.getCompatibilityManager().getMythicHUD().isPresent()) {
                    plugin.getCompatibilityManager().getMythicHUD().get().removeLayout(player, layout);
                }
                return null;
            }
            return references - 1;
        });
    }

    private String getLayoutKey() {
        return player.getUniqueId() + ":" + layout;
    }
}

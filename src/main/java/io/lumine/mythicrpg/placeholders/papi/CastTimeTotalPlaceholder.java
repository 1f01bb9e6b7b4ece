/*
 * Prints the full duration in seconds of the player's active spell cast with two decimals and a
 * locale-independent dot, so 3 seconds renders as "3.00"; without an online player, active profile
 * or cast it returns "0".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Locale;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "cast_time_total")
public class CastTimeTotalPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public CastTimeTotalPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        return SpellCastPAPI.getActiveCast(player)
                .map(cast -> String.format(Locale.ROOT, "%.2f", cast.getTotalSeconds()))
                .orElse("0");
    }
}

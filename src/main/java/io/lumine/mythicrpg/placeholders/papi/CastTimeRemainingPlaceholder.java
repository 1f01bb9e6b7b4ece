/*
 * Prints the seconds left on the player's active spell cast with two decimals, so 1.5 seconds
 * renders as "1.50" with a dot under any server locale because of Locale.ROOT; without an active
 * cast it returns "0".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Locale;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "cast_time_remaining")
public class CastTimeRemainingPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public CastTimeRemainingPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        return SpellCastPAPI.getActiveCast(player)
                .map(cast -> String.format(Locale.ROOT, "%.2f", cast.getRemainingSeconds()))
                .orElse("0");
    }
}

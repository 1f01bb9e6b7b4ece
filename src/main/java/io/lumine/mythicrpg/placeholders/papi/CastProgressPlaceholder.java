/*
 * Prints the progress of the player's active spell cast with two decimals, so a progress of 0.5
 * renders as "0.50"; Locale.ROOT keeps the dot separator under any server locale, and "0" is
 * returned when SpellCastPAPI finds no cast.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Locale;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "cast_progress")
public class CastProgressPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public CastProgressPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        return SpellCastPAPI.getActiveCast(player)
                .map(cast -> String.format(Locale.ROOT, "%.2f", cast.getProgress()))
                .orElse("0");
    }
}

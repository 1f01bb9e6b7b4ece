/*
 * Reports whether the player's current spell cast, found through SpellCastPAPI.getActiveCast, is
 * marked interruptible in its options, as "true" or "false"; with no active cast, no online player
 * or no active profile it reports "false".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "cast_interruptible")
public class CastInterruptiblePlaceholder extends PAPIPlaceholder<MythicRPG> {

    public CastInterruptiblePlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        return SpellCastPAPI.getActiveCast(player)
                .map(cast -> String.valueOf(cast.getOptions().isInterruptible()))
                .orElse("false");
    }
}

/*
 * Returns the internal name, not the display name, of the spell in the player's active cast; an
 * empty string means no cast, no active profile or no online player.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "casting_spell")
public class CastingSpellPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public CastingSpellPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        return SpellCastPAPI.getActiveCast(player).map(cast -> cast.getSpell().getInternalName()).orElse("");
    }
}

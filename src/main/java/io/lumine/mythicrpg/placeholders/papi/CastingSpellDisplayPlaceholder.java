/*
 * Returns the display name of the spell the player is currently casting, via the shared
 * SpellCastPAPI lookup, or an empty string when there is no online player, active profile or
 * active cast.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "casting_spell_display")
public class CastingSpellDisplayPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public CastingSpellDisplayPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        return SpellCastPAPI.getActiveCast(player)
                .map(cast -> cast.getSpell().getDisplayName())
                .orElse("");
    }
}

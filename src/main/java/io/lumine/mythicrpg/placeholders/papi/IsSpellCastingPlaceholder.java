/*
 * Reports "true" while SpellCastPAPI finds an active spell cast for the player and "false"
 * otherwise, including when the player is offline or has no active profile.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "is_spell_casting")
public class IsSpellCastingPlaceholder extends PAPIPlaceholder<MythicRPG> {
    public IsSpellCastingPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        return String.valueOf(SpellCastPAPI.getActiveCast(player).isPresent());
    }
}

/*
 * Reports whether the active profile has a quickcaster that is not hidden, as "true" or "false".
 * This is separate from the spell cast that SpellCastPAPI reads for is_spell_casting, and a
 * missing profile gives an empty string rather than "false".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "is_casting")
public class IsCastingPlaceholder extends PAPIPlaceholder<MythicRPG> {
    public IsCastingPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        var abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        if(profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return "";
        var profile = profileWrapper.getActiveProfile().get();

        // An absent quickcaster and a present but hidden one both give "false".
        if(profile.getQuickcaster().isEmpty())
            return "false";
        else
            return String.valueOf(!profile.getQuickcaster().get().isHidden());
    }
}

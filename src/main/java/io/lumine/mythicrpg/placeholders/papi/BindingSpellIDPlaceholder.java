/*
 * Resolves a placeholder giving the raw spell name bound to the slot named by the first argument
 * in the player's active profile. No profile or an unbound slot yields empty text. A missing or
 * non-integer argument gives "[Invalid Placeholder]". The name is returned as stored, without
 * checking that the skill manager knows it.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "binding_id")    
public class BindingSpellIDPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public BindingSpellIDPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        AbstractPlayer abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            // The profile check precedes parsing, so a player without a profile gets empty text
            // even for a malformed argument.
            return "";
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        int binding = 0;
        // Catching Throwable maps both a missing argument and non-numeric text to "[Invalid
        // Placeholder]".
        try {
            binding = Integer.parseInt(args[0]);
        } catch (Throwable ex) {

            return "[Invalid Placeholder]";
        }

        String spellId = profile.getBoundSpellName(binding);
        // A null name means nothing is bound to the slot, shown as empty text.
        if (spellId == null) {
            return "";
        }

        // The bound name is returned without resolving it to a Spell.
        return spellId;
    }

    
    
}

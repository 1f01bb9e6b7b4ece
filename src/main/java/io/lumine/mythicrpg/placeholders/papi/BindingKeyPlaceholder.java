/*
 * Resolves a placeholder giving the key assigned to a spell binding slot on the player's hotbar
 * quickcaster. The slot number comes from the first argument. The active profile's quickcaster is
 * fetched, and only a HotBar can report a key. Every other case yields empty text, except an
 * unusable argument, which gives "[Invalid Placeholder]".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.QuickCaster;
import io.lumine.mythicrpg.profiles.casting.bar.HotBar;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "binding_key")    
public class BindingKeyPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public BindingKeyPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        AbstractPlayer abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        // The profile check comes before argument parsing, so a player without a profile gets
        // empty text even when the argument is malformed.
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return "";
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        int binding = 0;
        // Catching Throwable covers both a missing argument, through the array index, and
        // non-numeric text, through parseInt. For example, an argument of "x" or no argument at
        // all each return "[Invalid Placeholder]".
        try {
            binding = Integer.parseInt(args[0]);
        } catch (Throwable ex) {

            return "[Invalid Placeholder]";
        }

        if (profile.getQuickcaster().isEmpty()) {
            return "";
        }

        QuickCaster bar = profile.getQuickcaster().get();
        // Quickcasters other than HotBar have no key mapping and fall through to empty text.
        if (bar instanceof HotBar hotBar) {
            int button = hotBar.getBindingKey(binding);
            // A negative key means the slot has no key assigned and is shown as empty text.
            if (button < 0) {
                return "";
            }

            return String.valueOf(button);
        }

        return "";
    }

    
    
}

/*
 * Resolves a placeholder showing the display name of the archetype that the player's active
 * profile holds in the group named by the first argument. The online player is adapted and passed
 * to the profile manager. The wrapper's active profile then answers the group lookup. Any missing
 * step yields empty text.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "archetype_display")
public class ArchetypeDisplayPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public ArchetypeDisplayPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        AbstractPlayer abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        // No wrapper, or a wrapper with no active profile, renders as empty text instead of an
        // error.
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return "";
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        // The group argument is checked only after the profile lookup.
        if (args.length == 0) {
            return "";
        }
        Optional<Archetype> maybeArchetype = profile.getCurrentArchetype(args[0]);
        // A group with no current archetype also gives empty text, not a default name.
        if (maybeArchetype.isEmpty()) {
            return "";
        }

        return maybeArchetype.get().getDisplayName();
    }

    
    
}

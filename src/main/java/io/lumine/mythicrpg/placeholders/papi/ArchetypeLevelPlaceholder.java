/*
 * Resolves a placeholder giving the level of the player's current archetype in the group named by
 * the first argument. The online player is adapted and its active profile is fetched. Then the
 * archetype and its per-group data are looked up. No profile or no argument gives empty text,
 * while a group without an archetype or data gives "0".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "archetype_level")
public class ArchetypeLevelPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public ArchetypeLevelPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        // Unlike the experience placeholders, this one adapts the player without first checking
        // that they are online.
        AbstractPlayer abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return "";
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        // The argument count is checked only after the profile lookup, and a missing group renders
        // as empty text rather than "0".
        if (args.length == 0) {
            return "";
        }
        String group = args[0];
        Optional<Archetype> maybeArchetype = profile.getCurrentArchetype(group);
        if (maybeArchetype.isEmpty()) {
            return "0";
        }

        // The level is read from the data map keyed by group, so the archetype and its data must
        // both exist for the group.
        ProfileArchetypeData data = profile.getLoadedArchetypeData().get(group);
        if (data == null) {
            return "0";
        }

        // The level is printed through String.valueOf as stored.
        return String.valueOf(data.getLevel());
    }

    
    
}

/*
 * Answers a PlaceholderAPI request for the id of the respawn waystone set on the player's active
 * profile. It gives an empty string when there is no player, no active profile or no respawn id.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "waystone_respawn")
public class WaystoneRespawnPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public WaystoneRespawnPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (player == null) return "";
        var wrapper = MythicRPG.inst().getProfileManager().getProfile(player.getPlayer());
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return "";
        Profile profile = wrapper.getActiveProfile().get();
        String id = profile.getRespawnWaystoneId();
        // A null id becomes "" so the placeholder never renders the text "null".
        return id == null ? "" : id;
    }
}

/*
 * Answers a PlaceholderAPI request for how many waystones the player's active profile has
 * discovered. It counts entries in the profile's waystone map whose discovered flag is set, and
 * reports "0" when there is no player or active profile.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "waystone_discovered_count")
public class WaystoneDiscoveredCountPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public WaystoneDiscoveredCountPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (player == null) return "0";
        var wrapper = MythicRPG.inst().getProfileManager().getProfile(player.getPlayer());
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return "0";
        var profile = wrapper.getActiveProfile().get();
        // Entries can exist without being discovered, so they are filtered by isDiscovered rather
        // than counting the map size.
        long count = profile.getDiscoveredWaystones().values().stream()
                .filter(io.lumine.mythicrpg.waypoints.WaystoneProfileEntry::isDiscovered)
                .count();
        return Long.toString(count);
    }
}

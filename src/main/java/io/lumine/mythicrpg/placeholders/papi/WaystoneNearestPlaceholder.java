/*
 * Answers a PlaceholderAPI request for the id of the waystone nearest an online player. The
 * waypoint manager searches from the player's location, either among the waystones the active
 * profile has discovered or among all of them. It returns an empty string when nothing is found.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "waystone_nearest")
public class WaystoneNearestPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public WaystoneNearestPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (player == null || player.getPlayer() == null) return "";
        WaypointManager manager = MythicRPG.inst().getWaypointManager();
        if (manager == null) return "";
        var wrapper = MythicRPG.inst().getProfileManager().getProfile(player.getPlayer());
        // With no wrapper or active profile, the search still runs with a null profile.
        Profile profile = wrapper == null ? null : wrapper.getActiveProfile().orElse(null);
        // Only a first argument of "all", in any case, turns off the discovered filter;
        // "waystone_nearest" and "waystone_nearest_xyz" both stay discovered-only.
        boolean onlyDiscovered = args == null || args.length <= 0 || !"all".equalsIgnoreCase(args[0]);
        return manager.findNearest(player.getPlayer().getLocation(), profile, onlyDiscovered)
                .map(Waystone::getId)
                .orElse("");
    }
}

/*
 * Answers a PlaceholderAPI request for the display name of the waystone named by the first
 * argument. No player or profile is read, and a missing argument, missing manager or unknown id
 * gives an empty string.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "waystone_name")
public class WaystoneNamePlaceholder extends PAPIPlaceholder<MythicRPG> {

    public WaystoneNamePlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (args == null || args.length == 0) return "";
        WaypointManager manager = MythicRPG.inst().getWaypointManager();
        if (manager == null) return "";
        // The Optional chain turns an unknown id into "" without a separate check.
        return manager.getById(args[0])
                .map(Waystone::getDisplayName)
                .orElse("");
    }
}

/*
 * Answers a PlaceholderAPI request for the distance between an online player and the waystone
 * named by the first argument. It returns the distance with one decimal place, and uses "-1" for
 * every case where no distance can be measured. That covers missing arguments, an offline player,
 * no manager, an unknown waystone or a different world.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "waystone_distance")
public class WaystoneDistancePlaceholder extends PAPIPlaceholder<MythicRPG> {

    public WaystoneDistancePlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (args == null || args.length == 0 || player == null || player.getPlayer() == null) return "-1";
        WaypointManager manager = MythicRPG.inst().getWaypointManager();
        if (manager == null) return "-1";
        Optional<Waystone> maybe = manager.getById(args[0]);
        if (maybe.isEmpty()) return "-1";
        Waystone waystone = maybe.get();
        Location playerLoc = player.getPlayer().getLocation();
        // World names are compared case-insensitively, and a waystone in another world gives "-1".
        if (!waystone.getWorldName().equalsIgnoreCase(playerLoc.getWorld().getName())) return "-1";
        // Takes the square root of the squared distance, so 30.25 formats as "5.5".
        return String.format("%.1f", Math.sqrt(waystone.squaredDistanceTo(playerLoc)));
    }
}

/*
 * Answers a PlaceholderAPI request for whether the player's active profile has discovered the
 * waystone named by the first argument. Every failed lookup, whether of arguments, player, profile
 * or waystone, yields "false".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "waystone_discovered")
public class WaystoneDiscoveredPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public WaystoneDiscoveredPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (args == null || args.length == 0 || player == null) return "false";
        var wrapper = MythicRPG.inst().getProfileManager().getProfile(player.getPlayer());
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return "false";
        var profile = wrapper.getActiveProfile().get();
        // The waystone is resolved through the manager, so an unknown id gives "false" before the
        // profile map is read.
        var waystone = MythicRPG.inst().getWaypointManager().getById(args[0]).orElse(null);
        if (waystone == null) return "false";
        // The map is keyed by the waystone's own id from the manager, not by the raw argument.
        var entry = profile.getDiscoveredWaystones().get(waystone.getId());
        // A present entry still counts only if its discovered flag is set.
        return entry != null && entry.isDiscovered() ? "true" : "false";
    }
}

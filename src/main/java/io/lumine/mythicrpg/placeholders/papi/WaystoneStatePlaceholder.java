/*
 * Answers a PlaceholderAPI request for the state the player's active profile records for the
 * waystone named by the first argument. It returns the WaystoneState constant name. Every failed
 * lookup of arguments, player, profile, waystone or entry reports UNDISCOVERED.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.waypoints.WaystoneState;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "waystone_state")
public class WaystoneStatePlaceholder extends PAPIPlaceholder<MythicRPG> {

    public WaystoneStatePlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        if (args == null || args.length == 0 || player == null) return WaystoneState.UNDISCOVERED.name();
        var wrapper = MythicRPG.inst().getProfileManager().getProfile(player.getPlayer());
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return WaystoneState.UNDISCOVERED.name();
        var profile = wrapper.getActiveProfile().get();
        var waystone = MythicRPG.inst().getWaypointManager().getById(args[0]).orElse(null);
        if (waystone == null) return WaystoneState.UNDISCOVERED.name();
        // The profile map is keyed by the id from the manager, not by the raw argument.
        var entry = profile.getDiscoveredWaystones().get(waystone.getId());
        // Unlike the discovered placeholder, any present entry reports its own state whether or
        // not its discovered flag is set.
        return entry == null ? WaystoneState.UNDISCOVERED.name() : entry.getState().name();
    }
}

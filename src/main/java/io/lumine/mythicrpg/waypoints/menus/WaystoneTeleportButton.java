/*
 * Builds one waystone entry for the waystone menu from its WAYSTONE template. The placeholder
 * function runs with the viewing context, so the world and distance reflect where the player
 * stands when the icon is rendered. The item falls back to an ender pearl when the waystone has no
 * icon. Clicking closes the inventory and teleports through WaypointManager, with no source
 * waystone.
 */
package io.lumine.mythicrpg.waypoints.menus;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import java.util.Map;
import java.util.Objects;

import lombok.Data;

import org.bukkit.Location;
import org.bukkit.Material;

@Data
public class WaystoneTeleportButton implements MenuData<WaystoneMenuContext> {
    private final Waystone waystone;
    private final Icon<WaystoneMenuContext> icon;

    public WaystoneTeleportButton(Waystone waystone, MenuEntryTemplate<WaystoneMenuContext> template) {
        this.waystone = waystone;
        this.icon = template
                .create(context -> {
                    // The location is resolved on every render, and a missing location blanks the
                    // world field.
                    Location location = waystone.resolveLocation().orElse(null);
                    // Distance is only computed when the player and the waystone share a world,
                    // because comparing across worlds would be meaningless.
                    boolean sameWorld = location != null && context != null
                            && context.getPlayer() != null
                            && context.getPlayer().getWorld().equals(location.getWorld());
                    // The square root turns the squared distance into blocks. For example, a
                    // squared distance of 2500 gives 50.0, shown as "50.0" by the format below.
                    double distance = sameWorld
                            ? Math.sqrt(waystone.squaredDistanceTo(context.getPlayer().getLocation()))
                            : 0L;
                    // Map.of throws on null values, so a null display name would fail the render.
                    // Distance is an empty string, not zero, when the worlds differ.
                    return Map.of("name", waystone.getDisplayName(), "networks",
                            String.join(", ", waystone.getNetworks()), "world",
                            location == null ? "" : location.getWorld().getName(), "distance",
                            sameWorld ? String.format("%.1f", distance) : "", "has_networks",
                            !waystone.getNetworks().isEmpty(), "has_location", location != null, "same_world",
                            sameWorld);
                })
                .item(ItemFactory.of(Objects.requireNonNullElse(waystone.getIcon(), Material.ENDER_PEARL)))
                .click((context, player) -> {
                    WaypointManager manager = MythicRPG.inst().getWaypointManager();
                    // The click does nothing when the waypoint system or the profile is missing.
                    if (manager == null || context.getProfile() == null) return;
                    // The inventory is closed before the teleport attempt, whatever its outcome.
                    player.closeInventory();
                    // A null source means menu teleports never name an origin waystone.
                    boolean ok = manager.teleport(player, context.getProfile(), null, waystone);
                    if (!ok) {
                        // A single message covers every reason teleport returns false.
                        CommandHelper.sendError(player,
                                "Could not teleport to " + waystone.getId()
                                        + " (undiscovered, conditions failed, or cancelled)."
                        );
                    }
                })
                .build();
    }
}

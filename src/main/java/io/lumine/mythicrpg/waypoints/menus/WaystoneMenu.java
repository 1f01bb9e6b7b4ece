/*
 * A menu that lists the waystones a profile has discovered as teleport buttons, optionally
 * narrowed to one network. build is run against the menu configuration. It stores the WAYSTONE
 * entry template and wires the BACK and CLEAR_NETWORK_FILTER icons. open then uses that stored
 * template to create one button per waystone, so build has to run before the first open. The
 * network filter lives in the context, so clearing it and reopening reuses the same context
 * object.
 */
package io.lumine.mythicrpg.waypoints.menus;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.core.constants.UIEffects;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.menus.MenuManager;
import io.lumine.mythicrpg.menus.RPGMenu;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import java.util.List;

import org.bukkit.entity.Player;

public class WaystoneMenu extends RPGMenu<WaystoneMenuContext> {
    /**
     * Assigned only in build, and null until then.
     */
    private MenuEntryTemplate<WaystoneMenuContext> waystoneTemplate;

    public WaystoneMenu(MythicRPG plugin, MenuManager manager) {
        super(plugin, manager, "menus/waystones.yml");
    }

    public void open(Player player) {
        this.open(player, new WaystoneMenuContext(player));
    }

    public void open(Player player, String networkFilter) {
        this.open(player, new WaystoneMenuContext(player, networkFilter));
    }

    @Override
    public void open(Player player, WaystoneMenuContext context) {
        // The context constructor leaves the profile null when no active profile exists, and the
        // menu then refuses to open.
        if (context.getProfile() == null) {
            CommandHelper.sendError(player, "An error occurred: profile not loaded");
            return;
        }

        WaypointManager manager = this.getPlugin().getWaypointManager();
        if (manager == null) {
            CommandHelper.sendError(player, "Waystone system not initialized.");
            return;
        }

        List<WaystoneTeleportButton> data = Lists.newArrayList();
        for (Waystone waystone : manager.getDiscoveredFor(context.getProfile())) {
            // A waystone is kept only if its network set contains the filter string exactly. A
            // null or blank filter means no filtering, per hasNetworkFilter.
            if (context.hasNetworkFilter() && !waystone.getNetworks().contains(context.getNetworkFilter())) {
                continue;
            }
            data.add(new WaystoneTeleportButton(waystone, this.waystoneTemplate));
        }
        // Buttons are ordered by id, ignoring case, whatever order the manager returns. For
        // example, "Hub", "outlands", "Spawn" sort in that order.
        data.sort((a, b) -> a.getWaystone().getId().compareToIgnoreCase(b.getWaystone().getId()));

        this.open(player, context, data);
    }

    public EditableMenuBuilder<WaystoneMenuContext> build(EditableMenuBuilder<WaystoneMenuContext> builder) {
        // The extra buttons are added first, and the template is then read from the same builder.
        builder = addExtraButtons(builder);
        this.waystoneTemplate = getEntryTemplate(builder, "WAYSTONE");

        builder.getIcon("BACK")
                .ifPresent(icon -> icon.getBuilder()
                        .click((context, player) -> {
                            UIEffects.playClickSound(player);
                            player.closeInventory();
                        })
                );

        builder.getIcon("CLEAR_NETWORK_FILTER")
                .ifPresent(icon -> icon.getBuilder()
                        .click((context, player) -> {
                            UIEffects.playClickSound(player);
                            // The filter is cleared and the same context reopened, so the list is
                            // rebuilt from every discovered waystone.
                            context.clearNetworkFilter();
                            this.open(player, context);
                        })
                );

        return builder;
    }
}

/*
 * Holds per-view state for the waystone menu: the viewing player, the active profile captured when
 * the context is built, and a mutable network filter. Lombok @Data supplies the getters, a setter
 * for the filter, equals, hashCode and toString.
 */
package io.lumine.mythicrpg.waypoints.menus;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class WaystoneMenuContext {
    private final Player player;
    private final Profile profile;

    private String networkFilter;

    public WaystoneMenuContext(Player player) {
        this.player = player;

        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(player);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            // The player is told here that no profile is loaded, and the profile stays null.
            // WaystoneMenu.open checks for that null and stops.
            CommandHelper.sendEditorMessage(player, "No profile currently loaded.");
            this.profile = null;
        } else {
            this.profile = profileWrapper.getActiveProfile().get();
        }

        this.networkFilter = null;
    }

    public WaystoneMenuContext(Player player, String networkFilter) {
        this(player);
        // The filter is set after delegating, so the one-argument constructor's reset to null does
        // not overwrite it.
        this.networkFilter = networkFilter;
    }

    public boolean hasNetworkFilter() {
        // Both null and blank count as no filter.
        return this.networkFilter != null && !this.networkFilter.isBlank();
    }

    public void clearNetworkFilter() {
        this.networkFilter = null;
    }

    public void openMenu() {
        // Reopens the shared waystone menu with this same context, which keeps the current filter.
        MythicRPG.inst().getMenuManager().getWaystoneMenu().open(this.player, this);
    }
}

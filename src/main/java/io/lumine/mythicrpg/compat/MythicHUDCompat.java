/*
 * Adds or removes a named MythicHUD layout on a player's HUD and resends the HUD after a change.
 * Both methods look the layout up by name in the MythicHUD registry on each call.
 */
package io.lumine.mythicrpg.compat;

import io.lumine.mythichud.api.HudHolder;
import io.lumine.mythichud.api.MythicHUD;
import io.lumine.mythichud.api.element.layout.HudLayout;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.entity.Player;

public class MythicHUDCompat {

    public MythicHUDCompat(MythicRPG plugin) {}

    public boolean addLayout(Player player, String layoutName) {
        var playerHUD = HudHolder.get(player);
        if (playerHUD == null) return false;

        final HudLayout layout = MythicHUD.getInstance().layouts().get(layoutName);
        // The HUD is resent only when addLayout reports a change, and false is returned otherwise.
        if (!playerHUD.addLayout(layout)) return false;
        playerHUD.send();

        return true;
    }

    public boolean removeLayout(Player player, String layoutName) {
        var playerHUD = HudHolder.get(player);
        // A player with no HUD holder counts as success here, while addLayout returns false in the
        // same case.
        if (playerHUD == null) return true;

        final HudLayout layout = MythicHUD.getInstance().layouts().get(layoutName);
        if (!playerHUD.removeLayout(layout)) return false;
        playerHUD.send();

        return true;
    }
}

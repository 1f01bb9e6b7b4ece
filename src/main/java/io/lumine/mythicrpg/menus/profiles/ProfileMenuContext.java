/*
 * Per-viewer state shared by both profile menus: delete mode and selected slot.
 */
package io.lumine.mythicrpg.menus.profiles;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class ProfileMenuContext {

    private final Player player;
    private boolean deleteMode;
    private ProfileSlot selected;
}

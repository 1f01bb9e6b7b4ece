// Stand-in for the skill engine's interface sounds, played to one player.
package io.lumine.mythic.core.constants;

import org.bukkit.entity.Player;

public final class UIEffects {
    private UIEffects() {}
    public static void playClickSound(Player p) { p.playSound(p.getLocation(), "ui.button.click", 1f, 1f); }
    public static void playErrorSound(Player p) { p.playSound(p.getLocation(), "block.note_block.bass", 1f, 0.5f); }
    public static void playSuccessSound(Player p) { p.playSound(p.getLocation(), "entity.player.levelup", 1f, 1f); }
    public static void playDataUpdatedSound(Player p) { p.playSound(p.getLocation(), "block.note_block.chime", 1f, 1.5f); }
}

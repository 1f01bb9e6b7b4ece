// Stand-in for the skill engine's event fired when a joined player's data is ready.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.players.PlayerData;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class MythicPlayerLoadedEvent extends Event {
    private final PlayerData data;
    public MythicPlayerLoadedEvent(PlayerData data) { this.data = data; }
    public Player getPlayer() { return data.getPlayer(); }
    public PlayerData getData() { return data; }
}

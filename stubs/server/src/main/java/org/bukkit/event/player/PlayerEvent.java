// Stand-in for the game server's PlayerEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public abstract class PlayerEvent extends Event {
    private Player player;
    public PlayerEvent(Player player) {  this.player = player; }
    public Player getPlayer() { return player; }
    public PlayerEvent(Player player, boolean async) { super(async); this.player = player; }
}

// Stand-in for the game server's PlayerQuitEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerQuitEvent extends PlayerEvent {
    private Component quitMessage;
    public PlayerQuitEvent(Player player, Component quitMessage) { super(player); this.quitMessage = quitMessage; }
    public Component quitMessage() { return quitMessage; }
    public void quitMessage(Component quitMessage) { this.quitMessage = quitMessage; }
}

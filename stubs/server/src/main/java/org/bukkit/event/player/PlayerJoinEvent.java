// Stand-in for the game server's PlayerJoinEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerJoinEvent extends PlayerEvent {
    private Component joinMessage;
    public PlayerJoinEvent(Player player, Component joinMessage) { super(player); this.joinMessage = joinMessage; }
    public Component joinMessage() { return joinMessage; }
    public void joinMessage(Component joinMessage) { this.joinMessage = joinMessage; }
}

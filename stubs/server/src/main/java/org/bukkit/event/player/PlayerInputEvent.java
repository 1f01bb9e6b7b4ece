// Stand-in for the game server's PlayerInputEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerInputEvent extends PlayerEvent {
    private Input input;
    public PlayerInputEvent(Player player, Input input) { super(player); this.input = input; }
    public Input getInput() { return input; }
}

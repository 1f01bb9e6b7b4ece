// Stand-in for the game server's WorldLoadEvent: constructor and the members the plug-in calls.
package org.bukkit.event.world;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

/**
 * Extends Event directly, not WorldEvent as in Bukkit.
 */
public class WorldLoadEvent extends Event {
    private World world;
    public WorldLoadEvent(World world) {  this.world = world; }
    public World getWorld() { return world; }
}

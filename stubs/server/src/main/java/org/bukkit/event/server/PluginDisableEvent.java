// Stand-in for the game server's PluginDisableEvent: constructor and the members the plug-in calls.
package org.bukkit.event.server;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

/**
 * Extends Event directly, not PluginEvent as in Bukkit.
 */
public class PluginDisableEvent extends Event {
    private Plugin plugin;
    public PluginDisableEvent(Plugin plugin) {  this.plugin = plugin; }
    public Plugin getPlugin() { return plugin; }
}

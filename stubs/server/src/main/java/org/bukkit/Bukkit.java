// Stand-in for the game server's static facade: forwards to the one running Server.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import java.util.*;
import java.util.logging.Logger;

public final class Bukkit {
    private static Server server;
    private Bukkit() {}

    public static Server getServer() { return server; }
    /**
     * Replaces any server already set, whereas the real Bukkit.setServer refuses a second server
     * with an UnsupportedOperationException.
     */
    public static void setServer(Server s) { server = s; }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static World getWorld(UUID id) { return server.getWorld(id); }
    public static int getCurrentTick() { return server.getCurrentTick(); }
    /**
     * Returns false while no server is set, whereas the real facade calls the server directly and
     * throws a NullPointerException then.
     */
    public static boolean isPrimaryThread() { return server != null && server.isPrimaryThread(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static PluginCommand getPluginCommand(String name) { return server.getPluginCommand(name); }
    public static CommandMap getCommandMap() { return server.getCommandMap(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static ItemFactory getItemFactory() { return server.getItemFactory(); }
    public static Inventory createInventory(InventoryHolder holder, int size) { return server.createInventory(holder, size); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return server.createInventory(holder, size, title); }
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) { return server.createInventory(holder, size, title); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static String getVersion() { return server.getVersion(); }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
}

// Stand-in for the game server itself: in-memory players and worlds, a tick thread at 20 ticks/s, plug-ins,
// commands, and console output of what players would see ("[Name] kind: text").
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.connection.PlayerConfigurationConnection;
import io.papermc.paper.event.connection.configuration.AsyncPlayerConnectionConfigureEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Logger;

public class Server {
    private final File folder;
    private final Map<UUID, Player> online = new ConcurrentHashMap<>();
    private final Map<UUID, OfflinePlayer> known = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandMap commandMap = new CommandMap();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final ItemFactory itemFactory = new ItemFactory();
    private final Logger logger = Logger.getLogger("Server");
    private volatile int tick;
    private volatile boolean running, stopping;
    private final Thread tickThread;

    public Server(File folder) {
        this.folder = folder;
        folder.mkdirs();
        worlds.add(new World("world"));
        Bukkit.setServer(this);
        tickThread = new Thread(this::loop, "Server thread");
        tickThread.setDaemon(true);
        running = true;
        tickThread.start();
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            tick++;
            scheduler.heartbeat(tick);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) java.util.concurrent.locks.LockSupport.parkNanos(wait); else next = System.nanoTime();
        }
    }

    /** Runs the code on the tick thread and waits for its result (directly when already on it). */
    public <T> T sync(Callable<T> code) {
        if (isPrimaryThread() || !isTicking()) {
            try { return code.call(); } catch (RuntimeException e) { throw e; } catch (Exception e) { throw new CompletionException(e); }
        }
        FutureTask<T> f = new FutureTask<>(code);
        scheduler.runTask(null, f);
        try { return f.get(); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); throw new CompletionException(e); }
        catch (ExecutionException e) { throw e.getCause() instanceof RuntimeException r ? r : new CompletionException(e.getCause()); }
    }
    public void sync(Runnable code) { sync(() -> { code.run(); return null; }); }

    /** False once shutdown began: from then on, work from other threads runs where it is called (no waiting on a busy tick thread). */
    public boolean isTicking() { return running && !stopping; }
    public boolean isPrimaryThread() { return Thread.currentThread() == tickThread; }
    public int getCurrentTick() { return tick; }
    public File getPluginsFolder() { return new File(folder, "plugins"); }
    /**
     * A fixed name, where the real server reports its own implementation name.
     */
    public String getName() { return "StandIn"; }
    /**
     * Fixed text, where the real server reports the build it is running.
     */
    public String getVersion() { return "1.21.8-standin"; }
    public String getBukkitVersion() { return "1.21.8-R0.1-SNAPSHOT"; }
    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandMap getCommandMap() { return commandMap; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public ItemFactory getItemFactory() { return itemFactory; }

    // ---- players
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }
    public Player getPlayerExact(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    /** Exact name first, else the online player whose name starts with it (shortest wins). */
    public Player getPlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        String lower = name.toLowerCase(Locale.ROOT);
        return online.values().stream().filter(o -> o.getName().toLowerCase(Locale.ROOT).startsWith(lower))
                .min(Comparator.comparingInt(o -> o.getName().length())).orElse(null);
    }
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        if (p != null) return p;
        OfflinePlayer o = known.get(id);
        return o != null ? o : new OfflinePlayer.Offline(id, null);
    }
    /**
     * An unknown name always gets the offline-mode id from offlineId here, with none of the
     * profile lookup an online-mode server makes.
     */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (OfflinePlayer o : known.values()) if (name.equalsIgnoreCase(o.getName())) return o;
        return new OfflinePlayer.Offline(offlineId(name), name);
    }
    /**
     * Lists only players who joined or were made operator on this object, never any read from
     * saved player data as the real server does.
     */
    public OfflinePlayer[] getOfflinePlayers() { return known.values().toArray(new OfflinePlayer[0]); }
    public static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)); }
    public void addPermissionDefaults(Map<String, String> defaults) { permissionDefaults.putAll(defaults); }
    /** A permission nobody set: its plug-in's default, operators only when none is declared. */
    public boolean permissionDefault(String perm, boolean op) {
        return switch (permissionDefaults.getOrDefault(perm, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }
    public boolean isOp(UUID id) { return known.containsKey(id) && ops.contains(id.toString()); }
    public void setOp(UUID id, String name, boolean op) {
        known.putIfAbsent(id, new OfflinePlayer.Offline(id, name));
        if (op) ops.add(id.toString()); else ops.remove(id.toString());
    }

    /** A player connects: configuration phase (async), login and join (tick thread). Null if refused. */
    public Player join(String name) {
        if (getPlayerExact(name) != null) return getPlayerExact(name);
        UUID id = offlineId(name);
        PlayerConfigurationConnection conn = new PlayerConfigurationConnection(new PlayerProfile(id, name));
        Runnable configure = () -> pluginManager.callEvent(new AsyncPlayerConnectionConfigureEvent(conn));
        if (isPrimaryThread()) CompletableFuture.runAsync(configure).join(); else configure.run();
        if (conn.getDisconnectReason() != null) { print(name, "kicked", plain(conn.getDisconnectReason())); return null; }
        return sync(() -> {
            Player p = new Player(name, id, worlds.get(0).getSpawnLocation());
            PlayerLoginEvent login = new PlayerLoginEvent(p);
            pluginManager.callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) { print(name, "kicked", login.getKickMessage()); return null; }
            online.put(id, p);
            known.put(id, new OfflinePlayer.Offline(id, name));
            PlayerJoinEvent join = new PlayerJoinEvent(p, Component.text(name + " joined the game"));
            pluginManager.callEvent(join);
            if (join.joinMessage() != null) print("Server", "chat", plain(join.joinMessage()));
            return p;
        });
    }

    /** A player disconnects: quit event on the tick thread, then removal. */
    public void quit(String name) {
        sync(() -> {
            Player p = getPlayerExact(name);
            if (p == null) return;
            p.closeInventory();
            PlayerQuitEvent e = new PlayerQuitEvent(p, Component.text(name + " left the game"));
            pluginManager.callEvent(e);
            online.remove(p.getUniqueId());
            p.remove();
            if (e.quitMessage() != null) print("Server", "chat", plain(e.quitMessage()));
        });
    }

    /** A player types a chat line: the async chat event, then the message to every recipient. */
    public void chat(Player player, String message) {
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, player, message, new LinkedHashSet<>(online.values()));
        Runnable fire = () -> pluginManager.callEvent(e);
        if (isPrimaryThread()) CompletableFuture.runAsync(fire).join(); else fire.run();
        if (e.isCancelled()) return;
        String line = String.format(e.getFormat(), player.getName(), e.getMessage());
        for (Player r : e.getRecipients()) r.sendMessage(line);
    }

    // ---- commands
    public PluginCommand getPluginCommand(String name) { return commandMap.getCommand(name) instanceof PluginCommand p ? p : null; }
    /** Runs a typed command line as the sender on the tick thread; false (and "Unknown command") if none. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        return sync(() -> {
            if (sender instanceof Player p) {
                // Fires the preprocess event for player senders, which the real dispatchCommand
                // does not; there it fires only for lines a player types.
                PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, line.startsWith("/") ? line : "/" + line);
                pluginManager.callEvent(e);
                if (e.isCancelled()) return true;
            }
            if (commandMap.dispatch(sender, line)) return true;
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        });
    }
    public boolean dispatch(CommandSender sender, String line) { return dispatchCommand(sender, line); }
    public List<String> tabComplete(CommandSender sender, String line) { return sync(() -> commandMap.tabComplete(sender, line)); }

    // ---- worlds and inventories
    public List<World> getWorlds() { return List.copyOf(worlds); }
    /**
     * Matches the name case-sensitively, whereas the real server looks worlds up by the
     * lower-cased name.
     */
    public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }
    public World getWorld(UUID id) { return worlds.stream().filter(w -> w.getUID().equals(id)).findFirst().orElse(null); }
    public Inventory createInventory(InventoryHolder holder, int size) { return new Inventory(holder, size, Component.text("Chest")); }
    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, legacy(title)); }
    public Inventory createInventory(InventoryHolder holder, int size, Component title) { return new Inventory(holder, size, title); }
    /**
     * Every online player gets the message, with no bukkit.broadcast.user permission check as on
     * the real server, so the count is all online players.
     */
    public int broadcastMessage(String message) { online.values().forEach(p -> p.sendMessage(message)); console.sendMessage(message); return online.size(); }

    /** Disables every plug-in in reverse load order and stops the tick thread. */
    public void shutdown() {
        if (!running) return;
        sync(() -> {
            stopping = true;
            for (Player p : getOnlinePlayers()) quit(p.getName());
            List<org.bukkit.plugin.Plugin> ps = new ArrayList<>(List.of(pluginManager.getPlugins()));
            Collections.reverse(ps);
            ps.forEach(pluginManager::disablePlugin);
        });
        running = false;
        try { tickThread.join(1000); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
        scheduler.shutdown();
    }

    // ---- output
    public static synchronized void print(String who, String kind, String text) { System.out.println("[" + who + "] " + kind + ": " + text); }
    public static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }
    public static Component legacy(String s) { return s == null ? Component.empty() : LegacyComponentSerializer.legacySection().deserialize(s); }
    public static String legacyToPlain(String s) { return plain(legacy(s)); }
    public static String toLegacy(Component c) { return c == null ? null : LegacyComponentSerializer.legacySection().serialize(c); }
}

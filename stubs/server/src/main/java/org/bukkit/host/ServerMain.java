// The host start of the game-server stand-in: makes run/, loads every plugin.yml on the class path in depend order,
// (and those listed in META-INF/plugins.txt), enables the plug-ins, ticks, and reads console lines (a command, "join NAME", "quit NAME", "op NAME",
// "as NAME line", "click NAME SLOT [right|shift]", "die NAME", "interact NAME" = right-click the nearest visible entity within 5 blocks,
// "attack NAME [DAMAGE]" = hit the nearest visible non-player living entity within 5 blocks, "inventory NAME" = list its items, "wait TICKS").
package org.bukkit.host;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class ServerMain {
    private ServerMain() {}

    public static void main(String[] args) throws IOException {
        Server server = start(new File("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try { console(server, line.trim()); } catch (RuntimeException e) { e.printStackTrace(); }
        }
        server.shutdown();
        System.exit(0);
    }

    /** Runs one console line. */
    public static void console(Server server, String line) {
        if (line.isEmpty()) return;
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(w[1]);
            case "op" -> server.getOfflinePlayer(w[1]).setOp(true);
            case "wait" -> { try { Thread.sleep(50L * Integer.parseInt(w[1])); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } }
            case "die" -> server.sync(() -> server.getPlayerExact(w[1]).setHealth(0));
            case "interact" -> server.sync(() -> {
                Player p = server.getPlayerExact(w[1]);
                p.getWorld().getEntities().stream().filter(e -> e != p && p.canSee(e) && e.getLocation().distanceSquared(p.getLocation()) <= 25)
                        .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(p.getLocation())))
                        .ifPresentOrElse(e -> server.getPluginManager().callEvent(new org.bukkit.event.player.PlayerInteractEntityEvent(p, e, org.bukkit.inventory.EquipmentSlot.HAND)),
                                () -> System.out.println("Nothing to interact with near " + w[1]));
            });
            case "attack" -> server.sync(() -> {
                Player p = server.getPlayerExact(w[1]);
                p.getWorld().getEntities().stream().filter(e -> e instanceof org.bukkit.entity.LivingEntity && !(e instanceof Player) && p.canSee(e) && e.getLocation().distanceSquared(p.getLocation()) <= 25)
                        .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(p.getLocation())))
                        .ifPresentOrElse(e -> ((org.bukkit.entity.LivingEntity) e).damage(w.length > 2 ? Double.parseDouble(w[2]) : 1, p),
                                () -> System.out.println("Nothing to attack near " + w[1]));
            });
            case "inventory" -> server.sync(() -> {
                for (org.bukkit.inventory.ItemStack it : server.getPlayerExact(w[1]).getInventory().getContents())
                    if (it != null && !it.getType().isAir()) Server.print(w[1], "item", it.getType() + " x" + it.getAmount());
            });
            case "click" -> server.sync(() -> server.getPlayerExact(w[1]).click(Integer.parseInt(w[2].split(" ")[0]),
                    w[2].endsWith("right") ? org.bukkit.event.inventory.ClickType.RIGHT : w[2].endsWith("shift") ? org.bukkit.event.inventory.ClickType.SHIFT_LEFT : org.bukkit.event.inventory.ClickType.LEFT));
            case "as" -> {
                Player p = server.getPlayerExact(w[1]);
                if (p == null) { System.out.println("No player " + w[1] + " online"); return; }
                String rest = w.length > 2 ? w[2] : "";
                if (rest.startsWith("/")) server.dispatchCommand(p, rest.substring(1)); else server.chat(p, rest);
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
        }
    }

    /** Boots a server in the folder: every plugin.yml on the class path, loaded then enabled on the tick thread. */
    public static Server start(File folder) {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%6$s%n");
        Server server = new Server(folder);
        server.sync(() -> {
            List<Plugin> plugins = load(server);
            plugins.forEach(server.getPluginManager()::enablePlugin);
        });
        return server;
    }

    private static List<Plugin> load(Server server) {
        Map<String, PluginDescriptionFile> descs = new LinkedHashMap<>();
        Map<String, URL> bases = new HashMap<>();
        try {
            ClassLoader cl = ServerMain.class.getClassLoader();
            List<URL> ymls = new ArrayList<>(Collections.list(cl.getResources("plugin.yml")));
            // a class path root holding several plug-ins lists their plugin.yml paths in META-INF/plugins.txt
            for (URL list : Collections.list(cl.getResources("META-INF/plugins.txt")))
                try (BufferedReader r = new BufferedReader(new InputStreamReader(list.openStream(), StandardCharsets.UTF_8))) {
                    for (String l; (l = r.readLine()) != null; ) if (!l.isBlank()) ymls.add(new URL(list, "../" + l.trim()));
                }
            for (URL url : ymls) {
                try (InputStream in = url.openStream()) {
                    PluginDescriptionFile d = new PluginDescriptionFile(in);
                    if (descs.putIfAbsent(d.getName(), d) == null) bases.put(d.getName(), new URL(url, "."));
                }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        List<Plugin> loaded = new ArrayList<>();
        Set<String> done = new HashSet<>();
        for (String name : descs.keySet()) visit(server, name, descs, bases, done, new HashSet<>(), loaded);
        return loaded;
    }

    /** Loads a plug-in after what it (soft-)depends on; a missing hard dependency skips it. */
    private static boolean visit(Server server, String name, Map<String, PluginDescriptionFile> descs, Map<String, URL> bases,
                                 Set<String> done, Set<String> visiting, List<Plugin> loaded) {
        if (done.contains(name)) return server.getPluginManager().getPlugin(name) != null;
        PluginDescriptionFile d = descs.get(name);
        if (d == null || !visiting.add(name)) return false;
        for (String dep : d.getDepend())
            if (!visit(server, dep, descs, bases, done, visiting, loaded)) {
                System.err.println("Could not load " + name + ": missing dependency " + dep);
                done.add(name);
                return false;
            }
        for (String dep : d.getSoftDepend()) if (descs.containsKey(dep)) visit(server, dep, descs, bases, done, visiting, loaded);
        done.add(name);
        try {
            JavaPlugin p = (JavaPlugin) Class.forName(d.getMain()).getDeclaredConstructor().newInstance();
            p.init(server, d, new File(server.getPluginsFolder(), d.getName()), bases.get(name));
            server.getPluginManager().addPlugin(p);
            server.addPermissionDefaults(d.getPermissionDefaults());
            d.getCommands().forEach((cmd, spec) -> {
                PluginCommand c = new PluginCommand(cmd, p);
                if (spec.get("aliases") instanceof List<?> l) c.setAliases(l.stream().map(String::valueOf).toList());
                else if (spec.get("aliases") != null) c.setAliases(List.of(String.valueOf(spec.get("aliases"))));
                if (spec.get("description") != null) c.setDescription(String.valueOf(spec.get("description")));
                if (spec.get("usage") != null) c.setUsage(String.valueOf(spec.get("usage")));
                if (spec.get("permission") != null) c.setPermission(String.valueOf(spec.get("permission")));
                server.getCommandMap().register(d.getName(), c);
            });
            p.onLoad();
            loaded.add(p);
            return true;
        } catch (Throwable t) {
            System.err.println("Could not load " + name + ": " + t);
            t.printStackTrace();
            return false;
        }
    }
}

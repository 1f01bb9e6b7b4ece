// The host start of the game-server stand-in: makes run/, loads every plugin.yml on the class path in depend order,
// (and those listed in META-INF/plugins.txt), enables the plug-ins, ticks, and reads console lines (a command, "join NAME", "quit NAME", "op NAME",
// "as NAME line", "click NAME SLOT [right|shift|key N]", "die NAME", "interact NAME" = right-click the nearest visible entity within 5 blocks,
// "attack NAME [DAMAGE]" = hit the nearest visible non-player living entity within 5 blocks, "inventory NAME" = list its items, "wait TICKS",
// and a player's actions, each firing the game's event and applying its effect unless cancelled: "swap NAME", "drop NAME" (one of the held item),
// "hold NAME SLOT", "leftclick NAME", "rightclick NAME" (the block at the player's feet, else the air), "sneak NAME" (toggles),
// "move NAME DX DY DZ", "keys NAME KEYS" (movement keys W A S D J pressed, then released), "sign NAME LINE|LINE" (a sign at the feet),
// "break NAME MATERIAL" (a block of it at the feet; crops grown), "place NAME MATERIAL", "eat NAME MATERIAL", "craft NAME MATERIAL [shift]"
// (from the held stack), "fish NAME", "enchant NAME" (the held item), "brew NAME" (a stand at the feet, opened with its potion), "smelt NAME MATERIAL [AMOUNT]",
// "jump NAME", "mend NAME" (the held item), "orb NAME AMOUNT", "hurt NAME DAMAGE", "summon NAME TYPE" (a plain creature beside the player),
// "give NAME MATERIAL [AMOUNT]", "money NAME AMOUNT" (deposits through the registered economy service)).
package org.bukkit.host;

import com.destroystokyo.paper.event.player.PlayerPickupExperienceEvent;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.Ageable;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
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
            case "as" -> {
                Player p = server.getPlayerExact(w[1]);
                if (p == null) { System.out.println("No player " + w[1] + " online"); return; }
                String rest = w.length > 2 ? w[2] : "";
                if (rest.startsWith("/")) server.dispatchCommand(p, rest.substring(1)); else server.chat(p, rest);
            }
            default -> {
                Player p = w.length > 1 ? server.getPlayerExact(w[1]) : null;
                String[] a = w.length > 2 ? w[2].split(" ") : new String[0];
                if (p == null || !server.sync(() -> act(server, p, w[0], a)))
                    server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
            }
        }
    }

    /** A player's action as the game runs it: its event, then its effect unless a listener cancelled it; false when there is no such action. */
    private static boolean act(Server server, Player p, String action, String[] a) {
        PlayerInventory inv = p.getInventory();
        Location at = p.getLocation();
        Block feet = at.getBlock();
        ItemStack held = inv.getItemInMainHand();
        Material m = a.length > 0 ? Material.matchMaterial(a[0]) : null;
        if (Set.of("drop", "craft", "enchant", "mend").contains(action) && held.getType().isAir()) { System.out.println("Nothing in " + p.getName() + "'s hand"); return true; }
        switch (action) {
            case "die" -> p.setHealth(0);
            case "interact" -> nearest(p, e -> e != p).ifPresentOrElse(e -> call(server, new PlayerInteractEntityEvent(p, e, EquipmentSlot.HAND)),
                    () -> System.out.println("Nothing to interact with near " + p.getName()));
            case "attack" -> nearest(p, e -> e instanceof LivingEntity && !(e instanceof Player)).ifPresentOrElse(e -> ((LivingEntity) e).damage(a.length > 0 ? Double.parseDouble(a[0]) : 1, p),
                    () -> System.out.println("Nothing to attack near " + p.getName()));
            case "inventory" -> { for (ItemStack it : inv.getContents()) if (it != null && !it.getType().isAir()) Server.print(p.getName(), "item", it.getType() + " x" + it.getAmount()); }
            case "click" -> {
                String last = a[a.length - 1];
                boolean key = a.length > 2 && a[1].equals("key");
                p.click(Integer.parseInt(a[0]), key ? ClickType.NUMBER_KEY : last.equals("right") ? ClickType.RIGHT : last.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT, key ? Integer.parseInt(a[2]) : -1);
            }
            case "swap" -> { if (!call(server, new PlayerSwapHandItemsEvent(p, held, inv.getItemInOffHand()))) { inv.setItemInMainHand(inv.getItemInOffHand()); inv.setItemInOffHand(held); } }
            case "drop" -> {
                int slot = inv.getHeldItemSlot();
                ItemStack before = held.clone(), one = held.clone();
                one.setAmount(1);
                held.setAmount(held.getAmount() - 1);
                if (held.getAmount() == 0) inv.setItem(slot, null);
                Item item = p.getWorld().dropItemNaturally(at, one);
                if (call(server, new PlayerDropItemEvent(p, item))) { item.remove(); inv.setItem(slot, before); }
            }
            case "hold" -> { int slot = Integer.parseInt(a[0]); if (!call(server, new PlayerItemHeldEvent(p, inv.getHeldItemSlot(), slot))) inv.setHeldItemSlot(slot); }
            case "leftclick", "rightclick" -> call(server, new PlayerInteractEvent(p, Action.valueOf((action.startsWith("left") ? "LEFT" : "RIGHT") + "_CLICK_" + (feet.isEmpty() ? "AIR" : "BLOCK")),
                    held.getType().isAir() ? null : held, feet.isEmpty() ? null : feet, EquipmentSlot.HAND));
            case "sneak" -> { if (!call(server, new PlayerToggleSneakEvent(p, !p.isSneaking()))) p.setSneaking(!p.isSneaking()); }
            case "move" -> {
                PlayerMoveEvent e = new PlayerMoveEvent(p, at, at.clone().add(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])));
                if (!call(server, e)) p.teleport(e.getTo());
            }
            case "keys" -> {
                String k = a[0].toUpperCase();
                call(server, new PlayerInputEvent(p, new Input(k.contains("W"), k.contains("S"), k.contains("A"), k.contains("D"), k.contains("J"), false, false)));
                call(server, new PlayerInputEvent(p, new Input(false, false, false, false, false, false, false)));
            }
            case "sign" -> {
                feet.setType(Material.OAK_SIGN);
                String[] lines = Arrays.copyOf(String.join(" ", a).split("\\|", 4), 4);
                SignChangeEvent e = new SignChangeEvent(feet, p, lines);
                if (!call(server, e)) for (int i = 0; i < 4; i++) ((Sign) feet.getState()).setLine(i, e.getLine(i));
            }
            // No items drop when the block breaks here, while the game drops the block's items
            // unless a listener turns drops off.
            case "break" -> {
                if (feet.getType() != m) feet.setType(m);
                if (feet.getBlockData() instanceof Ageable crop) crop.setAge(crop.getMaximumAge());
                if (!call(server, new BlockBreakEvent(feet, p))) feet.setType(Material.AIR);
            }
            // This takes one item of the material from anywhere in the inventory, and places the
            // block even when the player has none. The game places from the held stack and takes
            // the item from it.
            case "place" -> {
                Material was = feet.getType();
                feet.setType(m);
                if (call(server, new BlockPlaceEvent(feet, new ItemStack(m), p, EquipmentSlot.HAND))) feet.setType(was); else inv.removeItem(new ItemStack(m));
            }
            // This removes one item of the material from any slot and gives no food or effects.
            // The game consumes from the hand that holds the item and applies its food.
            case "eat" -> { if (!call(server, new PlayerItemConsumeEvent(p, new ItemStack(m), EquipmentSlot.HAND))) inv.removeItem(new ItemStack(m)); }
            case "craft" -> craft(server, p, m, a.length > 1 && a[1].equals("shift"));
            case "fish" -> {
                Item fish = new Item(at, new ItemStack(Material.COD));
                boolean cancelled = call(server, new PlayerFishEvent(p, fish, PlayerFishEvent.State.CAUGHT_FISH));
                fish.remove();
                if (!cancelled) inv.addItem(fish.getItemStack());
            }
            // After an uncancelled event, this only lowers the level by one and puts none of the
            // event's enchantments on the item, while the game applies them to it.
            case "enchant" -> { if (!call(server, new EnchantItemEvent(p.getOpenInventory(), p, held, 1, Map.of(new Enchantment(NamespacedKey.minecraft("sharpness")), 1)))) p.setLevel(Math.max(0, p.getLevel() - 1)); }
            case "brew" -> {
                feet.setType(Material.BREWING_STAND);
                BrewingStand stand = (BrewingStand) feet.getState();
                stand.getInventory().setItem(0, new ItemStack(Material.POTION));
                ItemStack potion = new ItemStack(Material.POTION);
                ItemMeta meta = potion.getItemMeta();
                meta.displayName(net.kyori.adventure.text.Component.text("Awkward Potion"));
                potion.setItemMeta(meta);
                BrewEvent e = new BrewEvent(feet, stand.getInventory(), new ArrayList<>(List.of(potion)));
                if (!call(server, e)) stand.getInventory().setItem(0, e.getResults().getFirst());
                p.openInventory(stand.getInventory());
            }
            case "smelt" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                call(server, new FurnaceExtractEvent(feet, p, m, n));
                inv.addItem(new ItemStack(m, n));
            }
            // The JUMP statistic itself is never raised here, while the game increments it when
            // the event is not cancelled.
            case "jump" -> call(server, new PlayerStatisticIncrementEvent(p, Statistic.JUMP, 0, 1));
            // The held item is left unrepaired after the event, while the game repairs it by the
            // event's repair amount unless the event is cancelled.
            case "mend" -> {
                ExperienceOrb orb = new ExperienceOrb(at, 5);
                call(server, new PlayerItemMendEvent(p, held, EquipmentSlot.HAND, orb, 10));
                orb.remove();
            }
            case "orb" -> {
                ExperienceOrb orb = new ExperienceOrb(at, Integer.parseInt(a[0]));
                if (!call(server, new PlayerPickupExperienceEvent(p, orb))) { p.giveExp(orb.getExperience()); orb.remove(); }
            }
            case "hurt" -> p.damage(Double.parseDouble(a[0]));
            case "summon" -> new LivingEntity(EntityType.valueOf(a[0].toUpperCase()), at.clone().add(1, 0, 0));
            case "give" -> inv.addItem(new ItemStack(m, a.length > 1 ? Integer.parseInt(a[1]) : 1));
            case "money" -> {
                try {
                    Class<?> economy = Class.forName("net.milkbowl.vault.economy.Economy");
                    economy.getMethod("depositPlayer", OfflinePlayer.class, double.class).invoke(server.getServicesManager().load(economy), p, Double.parseDouble(a[0]));
                } catch (ReflectiveOperationException e) { throw new IllegalStateException("No economy service", e); }
            }
            default -> { return false; }
        }
        return true;
    }

    /** The nearest entity within 5 blocks that the player can see and that passes the filter. */
    private static Optional<Entity> nearest(Player p, java.util.function.Predicate<Entity> filter) {
        return p.getWorld().getEntities().stream().filter(e -> filter.test(e) && p.canSee(e) && e.getLocation().distanceSquared(p.getLocation()) <= 25)
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(p.getLocation())));
    }

    /** Crafts the material from the held stack put in the grid: once, or with shift as often as the stack allows. */
    private static void craft(Server server, Player p, Material m, boolean shift) {
        ItemStack held = p.getInventory().getItemInMainHand();
        CraftingInventory table = new CraftingInventory(null, 9);
        table.setResult(new ItemStack(m));
        table.setMatrix(new ItemStack[] {held.clone()});
        int times = shift ? held.getAmount() : 1;
        if (call(server, new CraftItemEvent(new InventoryView(p, table, p.getInventory()), InventoryType.SlotType.RESULT, 0, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT,
                shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL, () -> new ItemStack(m)))) return;
        held.setAmount(held.getAmount() - times);
        p.getInventory().setItemInMainHand(held.getAmount() > 0 ? held : null);
        p.getInventory().addItem(new ItemStack(m, times));
    }

    /** Fires the event on the tick thread; true when a listener cancelled it. */
    private static boolean call(Server server, Event event) {
        server.getPluginManager().callEvent(event);
        return event instanceof Cancellable c && c.isCancelled();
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

// Stand-in for the skill-engine plug-in itself: loaded by the server as its own plug-in; holds the managers
// (config, packs, skills, stats, placeholders, players, mobs, items, menus) and reloads them ("/mm reload"),
// firing MythicStatsRegistrationEvent and MythicReloadedEvent.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.bukkit.events.MythicStatsRegistrationEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.items.ItemExecutor;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.MenuExecutor;
import io.lumine.mythic.core.mobs.MobExecutor;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.players.PlayerManager;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class MythicBukkit extends LuminePlugin {
    private static MythicBukkit plugin;

    private ConfigExecutor configuration;
    private PackExecutor packManager;
    private StatExecutor statManager;
    private SkillExecutor skillManager;
    private PlaceholderExecutor placeholderManager;
    private PlayerManager playerManager;
    private MobExecutor mobManager;
    private ItemExecutor itemManager;
    private MenuExecutor menuManager;
    private CompatibilityManager compatibility;
    private final MythicBootstrap bootstrap = new MythicBootstrap();
    private final VolatileCodeHandler volatileCodeHandler = new VolatileCodeHandler();
    private final BukkitAPIHelper apiHelper = new BukkitAPIHelper();
    private final MythicClock clock = new MythicClock();

    public static MythicBukkit inst() { return plugin; }

    @Override public void load() {
        plugin = this;
        getDataFolder().mkdirs();
        configuration = new ConfigExecutor(getDataFolder());
        packManager = new PackExecutor(getDataFolder());
        statManager = new StatExecutor();
        skillManager = new SkillExecutor(this);
        placeholderManager = new PlaceholderExecutor();
        itemManager = new ItemExecutor();
        compatibility = new CompatibilityManager();
    }

    @Override public void enable() {
        playerManager = new PlayerManager(this);
        mobManager = new MobExecutor(this);
        menuManager = new MenuExecutor(this);
        if (getCommand("mythic") != null) getCommand("mythic").setExecutor(this);
        loadAll();
        Events.call(new MythicStatsRegistrationEvent(statManager));
    }

    private void loadAll() {
        configuration.load();
        packManager.load();
        statManager.load(packManager.getPacks());
        skillManager.load();
        mobManager.load();
        menuManager.load();
    }

    /** Reads config and packs again and tells the plug-ins. */
    public void reload() {
        clock.setReloading(true);
        try {
            // placeholders of plug-ins are forgotten; they register them again on MythicReloadedEvent
            placeholderManager = new PlaceholderExecutor();
            loadAll();
            Events.call(new MythicStatsRegistrationEvent(statManager));
            Events.call(new MythicReloadedEvent(this));
        } finally {
            clock.setReloading(false);
        }
        MythicLogger.log("Reloaded.");
    }

    /**
     * Only "reload" and "spawn <mob>" are handled in this stub, and anything else gets a usage
     * line, while the real engine's /mm command has many more subcommands, for mobs, items, skills
     * and more.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            reload();
            sender.sendMessage("Reloaded the skill engine.");
            return true;
        }
        // "/mm spawn TYPE": a mob of the type where the sending player or entity stands.
        if (args.length > 1 && args[0].equalsIgnoreCase("spawn") && sender instanceof org.bukkit.entity.Entity at) {
            sender.sendMessage(mobManager.spawnMob(args[1], at.getLocation()) == null ? "Unknown mob " + args[1] : "Spawned " + args[1]);
            return true;
        }
        sender.sendMessage("Usage: /" + label + " reload | spawn <mob>");
        return true;
    }

    public ConfigExecutor getConfiguration() { return configuration; }
    public PackExecutor getPackManager() { return packManager; }
    public StatExecutor getStatManager() { return statManager; }
    public SkillExecutor getSkillManager() { return skillManager; }
    public PlaceholderExecutor getPlaceholderManager() { return placeholderManager; }
    public PlayerManager getPlayerManager() { return playerManager; }
    public MobExecutor getMobManager() { return mobManager; }
    public ItemExecutor getItemManager() { return itemManager; }
    public MenuExecutor getMenuManager() { return menuManager; }
    public CompatibilityManager getCompatibility() { return compatibility; }
    public MythicBootstrap getBootstrap() { return bootstrap; }
    public VolatileCodeHandler getVolatileCodeHandler() { return volatileCodeHandler; }
    public BukkitAPIHelper getAPIHelper() { return apiHelper; }
    public MythicClock getClock() { return clock; }
}

// Stand-in for the HUD plug-in: loads its layout names from config.yml and forgets a player's HUD on quit.
package io.lumine.mythichud.api;

import io.lumine.mythichud.api.element.layout.HudLayout;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MythicHUD extends JavaPlugin implements Listener {
    private static MythicHUD instance;
    private final LayoutRegistry layouts = new LayoutRegistry();

    public static MythicHUD getInstance() { return instance; }
    public LayoutRegistry layouts() { return layouts; }

    @Override public void onEnable() {
        instance = this;
        saveDefaultConfig();
        reloadConfig();
        for (String name : getConfig().getStringList("layouts")) layouts.register(new HudLayout(name));
        getServer().getPluginManager().registerEvent(PlayerQuitEvent.class, this, EventPriority.MONITOR,
                (l, e) -> HudHolder.forget(((PlayerQuitEvent) e).getPlayer().getUniqueId()), this, false);
    }
    @Override public void onDisable() { HudHolder.clear(); }
}

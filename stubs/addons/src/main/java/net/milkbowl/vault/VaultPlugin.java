// Stand-in for the economy service plug-in: registers the in-memory economy while loading, so it is there before any enable.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultPlugin extends JavaPlugin {
    @Override public void onLoad() { getServer().getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal); }
}

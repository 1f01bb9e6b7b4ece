/*
 * A reloadable module tied to the plugin whose load and unload hooks both have empty bodies.
 */
package io.lumine.mythicrpg.compat;

import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythicrpg.MythicRPG;

public class MythicMobsCompat extends ReloadableModule<MythicRPG> {

    public MythicMobsCompat(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {}

    @Override
    public void unload() {}
}

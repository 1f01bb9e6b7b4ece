/*
 * Creates each plugin bridge once, in the constructor, and keeps them for the manager's lifetime;
 * callers take the HUD bridge through an Optional and must handle its absence.
 */
package io.lumine.mythicrpg.compat;

import io.lumine.mythicrpg.MythicRPG;

import java.util.Optional;

import org.bukkit.Bukkit;

/**
 * Holds the bridges to other plugins, built once at enable. The skill engine is a hard dependency,
 * so its bridge always exists; the HUD bridge exists only when the HUD plugin is loaded.
 */
public class CompatibilityManager {

    private final MythicMobsCompat mythicMobs;
    private final MythicHUDCompat mythicHUD;

    public CompatibilityManager(MythicRPG plugin) {
        this.mythicMobs = new MythicMobsCompat(plugin);
        // Presence is checked only at construction by the plugin name "MythicHUD", so a HUD plugin
        // loaded later gets no bridge.
        this.mythicHUD = Bukkit.getPluginManager().getPlugin("MythicHUD") != null ? new MythicHUDCompat(plugin) : null;
    }

    public Optional<MythicHUDCompat> getMythicHUD() {
        // Empty whenever the HUD plugin was missing at construction.
        return Optional.ofNullable(this.mythicHUD);
    }
}

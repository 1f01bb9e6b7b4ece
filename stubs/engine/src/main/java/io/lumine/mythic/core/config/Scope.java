// Stand-in for the skill engine's config scopes: each names a YAML file in the engine's config/ folder
// (CONFIG has no file of its own: the caller passes one).
package io.lumine.mythic.core.config;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;
import java.io.File;

public enum Scope implements PropertyScope {
    CONFIG(null),
    RPG("config-rpg"),
    ARCHETYPES("config-archetypes"),
    SPELLS("config-spells"),
    TALENT_TREES("config-talents");

    private final String name;

    Scope(String name) { this.name = name; }

    @Override public String get() { return name; }

    @Override public File getFile() {
        return name == null || MythicBukkit.inst() == null ? null : new File(MythicBukkit.inst().getConfiguration().getConfigFolder(), name + ".yml");
    }

    /** The scope's file, read now. */
    public MythicConfig getConfig() { return new MythicConfigImpl(getFile()); }
}

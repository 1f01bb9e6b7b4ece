// Stand-in for the skill engine's placeholder-bridge base class, built with its owning plug-in.
package io.lumine.mythic.core.skills.placeholders;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public abstract class PAPIPlaceholder<T extends Plugin> {
    private final T plugin;

    public PAPIPlaceholder(T plugin) { this.plugin = plugin; }

    public T getPlugin() { return plugin; }

    public abstract String onPlaceholderRequest(OfflinePlayer player, String[] args);
}

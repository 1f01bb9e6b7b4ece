// Stand-in for the utility library's reloadable module: a part of a plug-in with load/unload/reload whose
// bound resources (event subscriptions, tasks) are closed on unload.
package io.lumine.mythic.bukkit.utils.plugin;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.composite.CompositeTerminable;
import org.bukkit.plugin.Plugin;

public abstract class ReloadableModule<T extends Plugin> implements Terminable, TerminableConsumer {
    protected final T plugin;
    private final CompositeTerminable terminables = CompositeTerminable.create();

    /** Creates the module and loads it at once. */
    public ReloadableModule(T plugin) { this(plugin, true); }

    /** Creates the module; loads it at once only if doLoad is true. */
    public ReloadableModule(T plugin, boolean doLoad) {
        this.plugin = plugin;
        if (doLoad) load(plugin);
    }

    public abstract void load(T plugin);

    public void unload() {}

    /** Closes what the module bound, unloads, then loads again. */
    public void reload() {
        terminables.close();
        unload();
        load(plugin);
    }

    public T getPlugin() { return plugin; }

    @Override public <R extends AutoCloseable> R bind(R terminable) { return terminables.bind(terminable); }

    /** Closes what the module bound and unloads it. */
    @Override public void close() {
        terminables.close();
        unload();
    }
}

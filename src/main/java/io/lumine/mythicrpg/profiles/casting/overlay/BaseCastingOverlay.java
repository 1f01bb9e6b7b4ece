package io.lumine.mythicrpg.profiles.casting.overlay;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.composite.CompositeTerminable;

import org.jetbrains.annotations.NotNull;

/**
 * Simple abstract {@link CastingOverlay} that binds to {@link CompositeTerminable CompositeTerminable} <p>
 * When all resources are bound via {@link #bind(AutoCloseable)}, calling {@link #close()} will
 * terminate the registry (closing every resource).
 */
public abstract class BaseCastingOverlay implements CastingOverlay, Terminable, TerminableConsumer {

    private CompositeTerminable registry;

    public @NotNull <T extends AutoCloseable> T bind(@NotNull T t) {
        // The registry is created on first bind. Calling close without any bind does nothing.
        if (registry == null) {
            registry = CompositeTerminable.create();
        }
        registry.bind(t);
        return t;
    }

    @Override
    public void close() {
        if (registry != null) {
            registry.terminate();
            // Cleared so a later bind starts a fresh registry instead of reusing a terminated one.
            registry = null;
        }
    }
}

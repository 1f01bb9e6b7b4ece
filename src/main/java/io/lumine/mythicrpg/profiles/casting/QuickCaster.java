package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.composite.CompositeTerminable;
import io.lumine.mythicrpg.profiles.Profile;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

@RequiredArgsConstructor
public abstract class QuickCaster implements Terminable, TerminableConsumer {

    /**
     * The registry which tracks resources bound while
     * the quick caster is active.
     */
    private CompositeTerminable registry;

    /**
     * Whether the casting UI is hidden.
     */
    protected boolean hidden = true;

    /**
     * The profile that this quick caster is bound to.
     */
    protected final Profile profile;

    /**
     * Enables the caster.
     */
    public abstract boolean enable();

    /**
     * Triggered to activate this quick caster.
     */
    protected abstract boolean toggleOn();

    /**
     * Deactivates the running quick caster.
     */
    protected abstract void toggleOff();

    /**
     * Active is simply the inverse of hidden. A new caster starts hidden, so it starts inactive.
     */
    public boolean isActive() {
        return !this.isHidden();
    }

    @Override
    public void close() {
        // toggleOff runs before hidden is forced true, so it still sees the prior state. Then
        // every bound resource is terminated and the registry is dropped.
        this.toggleOff();
        this.hidden = true;

        if (this.registry != null) {
            this.registry.terminate();
            this.registry = null;
        }
    }

    @NotNull
    @Override
    public <T extends AutoCloseable> T bind(@NotNull T t) {
        // Created lazily on first bind and again after close, so resources bound after close are
        // still tracked.
        if (this.registry == null) {
            this.registry = CompositeTerminable.create();
        }

        this.registry.bind(t);
        return t;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public Profile getProfile() {
        return this.profile;
    }
}

/*
 * Abstract base for click-combo casting that holds the combo manager subclasses consult and
 * defines enabling as switching the combo on and unhiding the caster.
 */
package io.lumine.mythicrpg.profiles.casting.combo;

import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.casting.QuickCaster;

public abstract class ClickCombo extends QuickCaster {

    protected final ClickComboManager manager;

    public ClickCombo(ClickComboManager manager, Profile profile) {
        super(profile);
        this.manager = manager;
    }

    @Override
    public boolean enable() {
        // The boolean from toggleOn is not used; enable returns true either way.
        toggleOn();
        hidden = false;
        return true;
    }

    @Override
    protected abstract boolean toggleOn();

    @Override
    protected abstract void toggleOff();

    public ClickComboManager getManager() {
        return manager;
    }
}

/*
 * Base for RPG placeholders. It holds Mythic's placeholder executor and resolves a player to their
 * active RPG profile.
 */
package io.lumine.mythicrpg.placeholders;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;

public abstract class RPGPlaceholder {
    protected final io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor manager;

    public RPGPlaceholder(io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor manager) {
        this.manager = manager;
    }

    public Profile getProfile(AbstractPlayer player) {
        var profile = MythicRPG.inst().getProfileManager().getProfile(player);
        // Null is returned both when no profile is found and when it has no active profile, so
        // callers must check for null.
        if (profile == null) return null;
        return profile.getActiveProfile().orElse(null);
    }

    public io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor getManager() {
        return manager;
    }
}

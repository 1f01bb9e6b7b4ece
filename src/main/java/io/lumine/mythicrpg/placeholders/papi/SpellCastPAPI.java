/*
 * Shared lookup for the cast placeholders: it finds the online player's profile wrapper, takes its
 * active profile and asks the spell cast manager for that profile's current cast.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.ActiveSpellCast;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

final class SpellCastPAPI {

    private SpellCastPAPI() {}

    static Optional<ActiveSpellCast> getActiveCast(OfflinePlayer player) {
        // Each failed step gives an empty Optional, which the placeholders map to their own
        // default text.
        if (player == null || player.getPlayer() == null) return Optional.empty();

        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(player.getPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return Optional.empty();

        return MythicRPG.inst().getProfileManager().getCastingManager()
                .getSpellCastManager().getActiveCast(profileWrapper.getActiveProfile().get());
    }
}

/*
 * Gives placeholders a shared profile lookup: getProfile fetches the player's wrapper from the
 * profile manager and returns its active profile, or null when either is missing.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

public interface RPGPlaceholderInterface {

    default Profile getProfile(AbstractPlayer player) {
        ProfileWrapper wrapper = MythicRPG.inst().getProfileManager().getProfile(player);
        if (wrapper == null) return null;
        return wrapper.getActiveProfile().orElse(null);
    }

}

/*
 * Reports the last experience amount the active profile gained from the source named by the first
 * argument, as a decimal string. The online player is adapted to the Mythic player type before the
 * profile lookup.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "expsource_last")
public class ExperienceSourceLastPlaceholder extends PAPIPlaceholder<MythicRPG> {
    public ExperienceSourceLastPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        // Both guards run before args[0] is read and before the player is adapted, so a missing
        // source name or offline player returns an empty string without reaching the profile
        // lookup.
        if (args.length < 1 || player.getPlayer() == null) return "";

        var abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        if(profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return "";
        var profile = profileWrapper.getActiveProfile().get();

        String experienceSource = args[0];

        double amount = profile.getLastExperienceGain(experienceSource);
        return String.valueOf(amount);
    }
}

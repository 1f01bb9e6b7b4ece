/*
 * Reads attribute-point figures from the active profile, with the first argument choosing the
 * metric and the second naming the point type. "available", "earned" and "spent" return profile
 * counts, "archetype" also needs a third argument naming the archetype, and "display" asks the
 * attribute point manager for the type's display name.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "point")
public class PointPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public PointPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(final OfflinePlayer player, final String[] args) {
        // At least two arguments are required before args[0] and args[1] are read; a null or
        // offline player also returns an empty string.
        if (player == null || player.getPlayer() == null || args.length < 2) {
            return "";
        }

        AbstractPlayer abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return "";

        Profile profile = profileWrapper.getActiveProfile().get();
        String metric = args[0];
        String pointTypeKey = args[1];

        // The metric is lowercased so "Available" and "available" match; an unknown metric falls
        // to the default empty string.
        return switch (metric.toLowerCase()) {
            case "available" -> String.valueOf(profile.getAvailablePoints(pointTypeKey));
            case "earned" -> String.valueOf(profile.getTotalEarnedPoints(pointTypeKey));
            case "spent" -> String.valueOf(profile.getSpentPoints(pointTypeKey));
            case "archetype" -> args.length < 3
                    ? "0"
                    : String.valueOf(profile.getArchetypePoints(pointTypeKey, args[2]));
            case "display" -> getPlugin().getAttributePointManager().getPointDisplayName(pointTypeKey);
            default -> "";
        };
    }
}

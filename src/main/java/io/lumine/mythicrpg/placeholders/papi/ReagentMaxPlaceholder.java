/*
 * Returns the maximum value of a named reagent for the player's active profile, resolving the name
 * through the skill manager's reagent manager and letting the reagent compute its maximum from the
 * profile. The result is a decimal string such as "100.0".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.reagents.SkillResource;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "reagent_max")
public class ReagentMaxPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public ReagentMaxPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        AbstractPlayer abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper wrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        // A missing profile yields "0" before the argument count is checked, so a player without
        // an active profile never sees the invalid-resource marker.
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return "0";
        
        Profile profile = wrapper.getActiveProfile().get();
        if (args.length == 0) return "[Invalid_Resource]";

        Optional<SkillResource> resource = getPlugin().getSkillManager().getReagentManager().getReagent(args[0]);
        if (resource.isEmpty()) return "[Invalid_Resource]";

        double amount = resource.get().getMaxValue(profile);
        return String.valueOf(amount);
    }
}

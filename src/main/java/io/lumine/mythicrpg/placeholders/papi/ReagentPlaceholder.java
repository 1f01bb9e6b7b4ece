/*
 * Returns the active profile's current amount of the reagent named by the first argument, as text,
 * resolving the name through the reagent manager; the amount comes from the profile, unlike the
 * maximum, which the reagent computes.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.reagents.SkillResource;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "reagent")
public class ReagentPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public ReagentPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        AbstractPlayer abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper wrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return "0";
        var profile = wrapper.getActiveProfile().get();
        // Checked after the profile lookup, so a player with no active profile gets "0" even when
        // the argument is missing; an unknown name or no argument gives the marker.
        if (args.length == 0) return "[Invalid_Resource]";

        Optional<SkillResource> resource = getPlugin().getSkillManager().getReagentManager().getReagent(args[0]);
        if (resource.isEmpty()) return "[Invalid_Resource]";

        return String.valueOf(profile.getResourceAmount(resource.get()));
    }
}

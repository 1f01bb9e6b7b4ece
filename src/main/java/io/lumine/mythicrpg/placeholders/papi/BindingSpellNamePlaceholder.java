/*
 * Turns a numeric argument into the castable name of the spell bound at that index in the player's
 * active profile, looking the bound id up in the plugin's skill manager. A missing profile or
 * empty binding gives an empty string, while bad input or an unknown skill id gives a bracketed
 * marker.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "binding_name")
public class BindingSpellNamePlaceholder extends PAPIPlaceholder<MythicRPG> {

    public BindingSpellNamePlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        var abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        if(profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return "";
        var profile = profileWrapper.getActiveProfile().get();

        var index = 0;
        try {
            // A missing or non-numeric first argument throws here, and the broad catch turns
            // either case into the marker instead of failing the request.
            index = Integer.parseInt(args[0]);
        } catch (Throwable e) {
            return "[Invalid Placeholder]";
        }

        String spellId = profile.getBoundSpellName(index);

        if(spellId == null) return "";

        var skill = getPlugin().getSkillManager().getSkill(spellId);
        if(skill == null || skill.isEmpty()) return "[Invalid Binding]";
        return skill.get().getCastableName();
    }
}

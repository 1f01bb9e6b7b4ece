/*
 * Resolves a placeholder giving the cooldown value, rounded, that the bound spell's skill reports
 * for the player's data. The slot from the first argument is parsed and mapped to a spell name
 * through the active profile. The name is then resolved to a Spell by the skill manager. The error
 * texts match the max-cooldown placeholder: empty for no profile or an unbound slot, "[Invalid
 * Placeholder]" for a missing or non-numeric argument, and "[Invalid Binding]" for an unknown
 * spell.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Optional;
import java.util.OptionalInt;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "binding_cooldown_current")    
public class BindingSpellCooldownPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public BindingSpellCooldownPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        AbstractPlayer abstractPlayer = BukkitAdapter.adapt(player.getPlayer());
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(abstractPlayer);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return "";
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        // A missing slot argument is reported as a malformed placeholder.
        if (args.length == 0) {
            return "[Invalid Placeholder]";
        }
        // Non-numeric text gives an empty OptionalInt rather than an exception.
        OptionalInt maybeInt = Numbers.parseInteger(args[0]);
        if (maybeInt.isEmpty()) {
            return "[Invalid Placeholder]";
        }
        int binding = maybeInt.getAsInt();

        // An unbound slot yields a null name and renders as empty text.
        String spellId = profile.getBoundSpellName(binding);
        if (spellId == null) {
            return "";
        }

        Optional<Spell> maybeSpell = getPlugin().getSkillManager().getSkill(spellId);
        // A bound name the skill manager does not recognise is reported as "[Invalid Binding]".
        if (maybeSpell == null || maybeSpell.isEmpty()) {
            return "[Invalid Binding]";
        }

        Spell spell = maybeSpell.get();
        // The value comes from the skill queried with the profile's player data, with no spell
        // context built, unlike the max-cooldown placeholder.
        double cd = spell.getMythicSkill().getCooldown(profile.getPlayerData());
        return String.valueOf(Numbers.round(cd));
    }

    
    
}

/*
 * Resolves a placeholder giving the full configured cooldown, in rounded seconds, of the spell
 * bound to the slot named by the first argument. The slot is parsed and mapped to a spell name
 * through the active profile. The name is resolved to a Spell by the plugin's skill manager. The
 * skill's PlaceholderDuration is then evaluated for this player. Failures are reported with
 * distinct texts: empty for no profile or an unbound slot, "[Invalid Placeholder]" for a bad
 * argument, and "[Invalid Binding]" for an unknown spell.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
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

@MythicPAPIPlaceholder(placeholder = "binding_cooldown_max")    
public class BindingSpellCooldownMaxPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public BindingSpellCooldownMaxPlaceholder(MythicRPG plugin) {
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
        if (args.length == 0) {
            // An absent slot argument is reported as a malformed placeholder, not as empty text.
            return "[Invalid Placeholder]";
        }
        // Numbers.parseInteger returns an empty OptionalInt for non-numeric text, so no exception
        // handling is needed here.
        OptionalInt maybeInt = Numbers.parseInteger(args[0]);
        if (maybeInt.isEmpty()) {
            return "[Invalid Placeholder]";
        }
        int binding = maybeInt.getAsInt();

        String spellId = profile.getBoundSpellName(binding);
        // An unbound slot is a normal state and renders as empty text.
        if (spellId == null) {
            return "";
        }

        Optional<Spell> maybeSpell = getPlugin().getSkillManager().getSkill(spellId);
        // The slot holds a spell name the skill manager cannot resolve, which is reported as
        // "[Invalid Binding]".
        if (maybeSpell == null || maybeSpell.isEmpty()) {
            return "[Invalid Binding]";
        }

        Spell spell = maybeSpell.get();
        PlaceholderDuration cd = spell.getMythicSkill().getCooldown();
        // A skill with no configured cooldown shows "0".
        if (cd == null) {
            return "0";
        }

        // The cooldown may depend on placeholders, so it is resolved in this player's context of
        // the spell before rounding.
        return String.valueOf(Numbers.round(cd.get(SpellPAPI.getContext(profile, spell)).getSeconds()));
    }

    
    
}

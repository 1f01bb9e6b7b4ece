/*
 * Resolves a placeholder giving how much of a named reagent the spell bound to a slot costs. The
 * first argument names the reagent and the second the slot. The slot is mapped to a spell name
 * through the active profile and then to a Spell by the skill manager. The reagent's amount is
 * evaluated in this player's spell context. A spell without that reagent shows "0".
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellReagent;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "binding_cost")
public class BindingSpellCostPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public BindingSpellCostPlaceholder(MythicRPG plugin) {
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
        String reagent = "mana";
        int binding = 0;
        // Both arguments are read inside the try, so a missing argument or a non-integer slot each
        // yield "[Invalid Placeholder]".
        try {
            // The reagent name is lowercased before lookup, so args of ["Mana", "1"] read reagent
            // "mana" from slot 1.
            reagent = args[0].toLowerCase();
            binding = Integer.parseInt(args[1]);
        } catch (Throwable ex) {
            return "[Invalid Placeholder]";
        }

        String spellId = profile.getBoundSpellName(binding);
        // An empty slot renders as empty text, not as a zero cost.
        if (spellId == null) {
            return "";
        }

        Optional<Spell> maybeSpell = getPlugin().getSkillManager().getSkill(spellId);
        if (maybeSpell == null || maybeSpell.isEmpty()) {
            // A bound name the skill manager cannot resolve is reported as "[Invalid Binding]".
            return "[Invalid Binding]";
        }

        Spell spell = maybeSpell.get();
        SpellReagent cost = spell.getReagents().get(reagent);
        // A spell that does not use this reagent costs nothing, so "0" is shown.
        if (cost == null) {
            return "0";
        }

        // The amount is resolved in the spell context, so it can vary with the player's learned spell.
        return String.valueOf(cost.getAmount().get(SpellPAPI.getContext(profile, spell)));
    }

    
    
}

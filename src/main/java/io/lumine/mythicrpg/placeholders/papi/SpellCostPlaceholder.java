/*
 * Answers a PlaceholderAPI request for how much of one reagent a spell costs. The first argument
 * names the reagent and the remaining arguments name the spell. The spell's cost amount is
 * evaluated against a SpellPAPI context for the player's profile.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

// spell_cost_<reagent id>_<spell id>
@MythicPAPIPlaceholder( placeholder = "spell_cost" )
public class SpellCostPlaceholder extends PAPIPlaceholder<MythicRPG> {

	public SpellCostPlaceholder(MythicRPG plugin) {
		super(plugin);
	}

	@Override
	public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
		Optional<Profile> maybeProfile = SpellPAPI.getProfile(player);
		if (maybeProfile.isEmpty()) return "";

		// Spell id starts at index 1, so args {"mana","fire","bolt"} give spell "fire_bolt"; a
		// found spell also guarantees args[0] exists.
		Optional<Spell> maybeSpell = SpellPAPI.getSpell(args, 1);
		if (maybeSpell.isEmpty()) return "[Invalid Spell]";

		Spell spell = maybeSpell.get();
		// Reagent keys are looked up in lower case, and a spell without that reagent costs "0".
		var cost = spell.getReagents().get(args[0].toLowerCase());
		if (cost == null) return "0";

		var context = SpellPAPI.getContext(maybeProfile.get(), spell);
		return String.valueOf(cost.getAmount().get(context));
	}
}

/*
 * Answers a PlaceholderAPI request for a spell's current cooldown. It resolves the active profile
 * and the spell through SpellPAPI, asks the skill for the cooldown it holds for that profile's
 * player data, and returns it rounded.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

// spell_cooldown_current_<spellid>
@MythicPAPIPlaceholder( placeholder = { "spell_cooldown_current" } )
public class SpellCooldownPlaceholder extends PAPIPlaceholder<MythicRPG> {

	public SpellCooldownPlaceholder(MythicRPG plugin) {
		super(plugin);
	}

	@Override
	public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
		Optional<Profile> maybeProfile = SpellPAPI.getProfile(player);
		if (maybeProfile.isEmpty()) return "";

		// Every argument from index 0 onward forms the spell id, so ids with underscores still
		// match.
		Optional<Spell> maybeSpell = SpellPAPI.getSpell(args, 0);
		if (maybeSpell.isEmpty()) return "[Invalid Spell]";

		double cd = maybeSpell.get().getMythicSkill().getCooldown(maybeProfile.get().getPlayerData());
		return String.valueOf(Numbers.round(cd));
	}
}
